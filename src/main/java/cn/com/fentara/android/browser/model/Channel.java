/*
 * A plain bean for a channel that forms a tree through childChannels, each child being itself a
 * Channel. Nothing here fills or checks the fields: ids and channelAdvert read 0 and strings null
 * until set. childChannels stays null rather than empty, so code walking the tree must test for
 * null.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/** A news channel of the client: a tab ("nav"), a "more" entry, or a city of the market channel. */
public class Channel {
	private int channelId;
	private String channelName;
	private int channelAdvert;
	private String channelDisplay;
	private String url;
	private List<Channel> childChannels;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public int getChannelAdvert() {
		return channelAdvert;
	}

	public void setChannelAdvert(int channelAdvert) {
		this.channelAdvert = channelAdvert;
	}

	public String getChannelDisplay() {
		return channelDisplay;
	}

	public void setChannelDisplay(String channelDisplay) {
		this.channelDisplay = channelDisplay;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Channel> getChildChannels() {
		return childChannels;
	}

	public void setChildChannels(List<Channel> childChannels) {
		this.childChannels = childChannels;
	}
}
