package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;

/** The news channels of the client, from the content server (kept in the HTTP cache). */
public class ChannelUtils {
	static String channelJson;

	public static void initClinetChannel(Context context) {
		channelJson = loadChannels("intf-client-channel");
	}

	static String loadChannels(String key) {
		String url = Config.getInterface(key);
		File file = null;
		try {
			file = HttpUtils.downloadWithCache(url, 1, 3600, false);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				file = HttpUtils.getCacheIgnoreExpire(url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return HttpLoad.getJsonStrByFile(file);
	}
}
