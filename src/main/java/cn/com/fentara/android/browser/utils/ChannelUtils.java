package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news channels of the client, from the content server (kept in the HTTP cache):
 * {"channels": [{index, id, name, advert, display, childChannels?}]}; index 0 are the news
 * channels, index 3 the cities of the market channel. The user's choice of tabs and city is kept
 * in the preferences "channel".
 */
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

	/** The channels of one index, with the tabs the user chose ("nav", in their order) first. */
	public static List<Channel> getNavAndEventChannel(Context context, int index) {
		if (channelJson == null) {
			initClinetChannel(context);
		}
		return applyCustom(getChannels(channelJson, "index", "" + index), "nav");
	}

	public static List<Channel> getClientChannelByIndex(Context context, int index) {
		if (channelJson == null) {
			initClinetChannel(context);
		}
		return getChannels(channelJson, "index", "" + index);
	}

	public static String getCacheCity() {
		return preferences().getString("city", null);
	}

	public static void setCacheCity(String city) {
		preferences().edit().putString("city", city).commit();
	}

	/** Keeps the user's tabs under key, in their order; every other channel goes to "more". */
	public static void setNavChannel(String key, List<Channel> nav) {
		StringBuilder ids = new StringBuilder();
		for (Channel channel : nav) {
			ids.append(channel.getChannelId()).append(',');
		}
		preferences().edit().putString(key, ids.toString()).commit();
	}

	static List<Channel> applyCustom(List<Channel> channels, String key) {
		String ids = preferences().getString(key, null);
		if (ids == null) {
			return channels;
		}
		List<String> navIds = Arrays.asList(ids.split(","));
		List<Channel> out = new ArrayList<Channel>();
		for (String id : navIds) {
			for (Channel channel : channels) {
				if (id.equals("" + channel.getChannelId())) {
					channel.setChannelDisplay("nav");
					out.add(channel);
				}
			}
		}
		for (Channel channel : channels) {
			if (!navIds.contains("" + channel.getChannelId())) {
				channel.setChannelDisplay("more");
				out.add(channel);
			}
		}
		return out;
	}

	/** The channels whose field has the value (all when field is null). */
	static List<Channel> getChannels(String json, String field, String value) {
		List<Channel> list = new ArrayList<Channel>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONObject(json).getJSONArray("channels");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (field == null || value.equals(object.optString(field))) {
					list.add(toChannel(object));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	static Channel toChannel(JSONObject object) throws JSONException {
		Channel channel = new Channel();
		channel.setChannelId(object.optInt("id"));
		channel.setChannelName(object.optString("name"));
		channel.setChannelAdvert(object.optInt("advert"));
		channel.setChannelDisplay(object.optString("display"));
		JSONArray children = object.optJSONArray("childChannels");
		if (children != null) {
			List<Channel> list = new ArrayList<Channel>();
			for (int i = 0; i < children.length(); i++) {
				list.add(toChannel(children.getJSONObject(i)));
			}
			channel.setChildChannels(list);
		}
		return channel;
	}

	private static SharedPreferences preferences() {
		return FentaraBrowser.getInstance().getSharedPreferences("channel", Context.MODE_PRIVATE);
	}
}
