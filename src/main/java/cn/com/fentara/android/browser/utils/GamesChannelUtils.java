package cn.com.fentara.android.browser.utils;

import android.content.Context;

/** The channels of the games app (app 8), from the content server. */
public class GamesChannelUtils {
	static String channelJson;

	public static void initClinetChannel(Context context) {
		channelJson = ChannelUtils.loadChannels("intf-games-channel");
	}
}
