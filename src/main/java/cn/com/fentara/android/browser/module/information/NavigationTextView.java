package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.widget.TextView;

/** A channel tab: its name, with the list URL, channel id and advert of the channel. */
public class NavigationTextView extends TextView {
	private String titleUrl;
	private String channelId;
	private String channelAdvert;

	public NavigationTextView(Context context) {
		super(context);
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelAdvert() {
		return channelAdvert;
	}

	public void setChannelAdvert(String channelAdvert) {
		this.channelAdvert = channelAdvert;
	}
}
