package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the games app (app 8), from the content server:
 * {"channels": [{id, name, advert, display, type, childChannels}]}. The user's tabs are kept
 * under "games_nav".
 */
public class GamesChannelUtils {
	static String channelJson;

	public static void initClinetChannel(Context context) {
		channelJson = ChannelUtils.loadChannels("intf-games-channel");
	}

	/** The channels of the type shown as display ("nav" tabs or "more"); a new list each call. */
	public static List<Channel> getNavChannel(String display, String type) {
		return getChannels(FentaraBrowser.getInstance(), display, "type", type);
	}

	public static List<Channel> getNavAndEventChannel(Context context, String display, int index) {
		return getChannels(context, display, null, null);
	}

	private static List<Channel> getChannels(Context context, String display, String field, String value) {
		if (channelJson == null) {
			initClinetChannel(context);
		}
		List<Channel> out = new ArrayList<Channel>();
		for (Channel channel : ChannelUtils.applyCustom(ChannelUtils.getChannels(channelJson, field, value), "games_nav")) {
			if (display.equals(channel.getChannelDisplay())) {
				out.add(channel);
			}
		}
		return out;
	}
}
