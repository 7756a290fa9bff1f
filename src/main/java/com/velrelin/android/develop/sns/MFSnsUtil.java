/*
 * Keeps each platform's signed-in user in private preferences, with every key suffixed by the
 * platform number. It also measures text length in full-width units, fetches the share image into
 * one cache file, and sends posts to the four platforms. Each send builds its parameters, posts
 * them through MFSnsHttpUtil and turns the JSON answer into a share result code. IOException
 * becomes the network-error code, while an HTTP error status still goes through the answer
 * parsing.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放平台工具: the signed-in users, the platform choice of the share screen and the sends.
 * Platforms: 1 新浪微博, 2 腾讯微博, 3 QQ空间, 4 人人网. Every send answers a MFSnsShareListener
 * SHARE_RESULT_* code.
 */
public class MFSnsUtil {
	/**
	 * One preferences file holds the users of all platforms; the "platform_state" file is kept
	 * apart.
	 */
	private static final String USER_PREFS = "velrelin_sns_user";
	/** 人人网 REST interface, signed with MFSnsConfig.getSignature */
	static final String SHARE_URL_RENREN = "http://api.renren.com/restserver.do";

	/** The stored user of the platform; an empty user when none signed in. */
	public static MFSnsUser getOpenUser(Context context, int platform) {
		SharedPreferences prefs = context.getSharedPreferences(USER_PREFS, Activity.MODE_PRIVATE);
		MFSnsUser user = new MFSnsUser();
		// Missing keys give "" and 0, so a user who never signed in has an empty token and no
		// limit.
		user.setAccessToken(prefs.getString("access_token" + platform, ""));
		user.setOpenId(prefs.getString("open_id" + platform, ""));
		user.setNickname(prefs.getString("nickname" + platform, ""));
		user.setExpiresTime(prefs.getLong("expires_time" + platform, 0));
		return user;
	}

	/** Stores the user that a sign-in gave, expiresIn seconds from now (null: no limit). */
	public static void saveOpenUser(Context context, int platform, String accessToken, String expiresIn, String openId, String nickname) {
		long expiresTime = 0;
		try {
			// "3600" at now gives now + 3,600,000 ms. A null or non-numeric expiresIn makes
			// Long.parseLong throw NumberFormatException, which leaves 0, meaning no limit.
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, Activity.MODE_PRIVATE).edit();
		editor.putString("access_token" + platform, accessToken);
		editor.putString("open_id" + platform, openId);
		editor.putString("nickname" + platform, nickname);
		editor.putLong("expires_time" + platform, expiresTime);
		// commit writes synchronously, so the user can be read back at once.
		editor.commit();
	}

	/** A token is stored for the platform and has not run out. */
	public static boolean isAuthorized(Context context, int platform) {
		MFSnsUser user = getOpenUser(context, platform);
		// Only a non-empty token counts, and an expiry of 0 never runs out.
		return !"".equals(user.getAccessToken())
				&& (user.getExpiresTime() == 0 || user.getExpiresTime() > System.currentTimeMillis());
	}

	/** Whether the share screen sends to the platform: "on" or "off". */
	public static void savePlatformSelected(Context context, int platform, String onOrOff) {
		SharedPreferences.Editor editor = context.getSharedPreferences("platform_state", Activity.MODE_PRIVATE).edit();
		editor.putString("platform_state" + platform, onOrOff);
		editor.commit();
	}

	/**
	 * 全角长度: a full-width character counts 1, two half-width (ASCII) characters count 1, so
	 * "ab中" is 2. null is 0.
	 */
	public static int lengthOfQuanJiao(String s) {
		if (s == null) {
			return 0;
		}
		int half = 0, full = 0;
		for (int i = 0; i < s.length(); i++) {
			// Characters below 128 (ASCII) count as half-width; every other char, including each
			// half of a surrogate pair, counts as full-width.
			if (s.charAt(i) < 128) {
				half++;
			} else {
				full++;
			}
		}
		// Half-width characters round up: "ab中" gives 1 + (2+1)/2 = 2, and "abc" gives (3+1)/2 =
		// 2.
		return full + (half + 1) / 2;
	}

	/** 下载分享图片 into the one cache file that the share screen reads. */
	public static File saveImage(String url) {
		// Every call writes the same path and replaces the previous image.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/mfcache/shareImg.cache");
		try {
			MFSnsHttpUtil.download(url, file);
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed download the file is deleted but still returned, so callers can tell
			// failure by its absence.
			file.delete();
		}
		return file;
	}

	/** 微博: 1 新浪微博, 2 腾讯微博. */
	public static String upload(int platform, String content, String accessToken, String openId) {
		try {
			// Any platform other than 1 is sent to 腾讯微博.
			if (platform == 1) {
				return sinaResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_SINA, sinaParams(content, accessToken)));
			}
			return qqResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_TECENT2, qqParams(MFSnsConfig.CONSUMER_KEY_TECENT, accessToken, openId, "content", content)));
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}

	/** 带图微博: 1 新浪微博, 2 腾讯微博. */
	public static String uploadWithPic(int platform, String content, String accessToken, String openId, File image) {
		try {
			if (platform == 1) {
				return sinaResult(MFSnsHttpUtil.postWithFile(MFSnsConfig.ADD_PIC_URL_SINA, sinaParams(content, accessToken), "pic", image));
			}
			return qqResult(MFSnsHttpUtil.postWithFile(MFSnsConfig.ADD_PIC_URL_TECENT2,
					qqParams(MFSnsConfig.CONSUMER_KEY_TECENT, accessToken, openId, "content", content), "pic", image));
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}

	/** QQ空间: content is the summary, text the user's comment. */
	public static String addShare(String content, String accessToken, String openId, String image, String title, String url, String text) {
		// The title goes through qqParams; the other fields are added after it in LinkedHashMap
		// order.
		Map<String, String> params = qqParams(MFSnsConfig.CONSUMER_KEY_QZONE, accessToken, openId, "title", title);
		params.put("url", url);
		params.put("comment", text);
		params.put("summary", content);
		params.put("images", image);
		try {
			return qqResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_SHARE_QZONE, params));
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}

	/** 人人网: shares url as a link with content as the comment. */
	public static String shareToRenRen(String accessToken, String content, String url) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "share.share");
		params.put("v", "1.0");
		params.put("access_token", accessToken);
		params.put("format", "JSON");
		params.put("type", "6");
		params.put("url", url);
		params.put("comment", content);
		// getSignature receives the map before sig is in it, and sig is added last.
		params.put("sig", MFSnsConfig.getSignature(params));
		try {
			JSONObject result = new JSONObject(MFSnsHttpUtil.post(SHARE_URL_RENREN, params));
			// Any error_code counts as failure, and an answer that is not JSON is handled by the
			// JSONException case.
			return result.has("error_code") ? MFSnsShareListener.SHARE_RESULT_FAILED : MFSnsShareListener.SHARE_RESULT_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}

	private static Map<String, String> sinaParams(String content, String accessToken) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("status", content);
		return params;
	}

	/**
	 * Also used by TencentOauth. The name/value pair goes in last, so a name that is already a
	 * key, such as "format", replaces that entry.
	 */
	static Map<String, String> qqParams(String key, String accessToken, String openId, String name, String value) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("oauth_consumer_key", key);
		params.put("openid", openId);
		params.put("format", "json");
		params.put(name, value);
		return params;
	}

	/** 新浪微博 answers the status, or error_code. */
	private static String sinaResult(String answer) {
		try {
			JSONObject result = new JSONObject(answer);
			if (!result.has("error_code")) {
				// Without an error code, success also needs the id of the new status.
				return result.has("id") ? MFSnsShareListener.SHARE_RESULT_SUCCESS : MFSnsShareListener.SHARE_RESULT_FAILED;
			}
			// optInt gives 0 for an error_code that is not a number, which falls to the default
			// failure.
			switch (result.optInt("error_code")) {
			case 20017:
			case 20019:
				return MFSnsShareListener.SHARE_RESULT_REPEAT;
			case 21314:
			case 21315:
			case 21316:
			case 21317:
			case 21327:
			case 21332:
				return MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID;
			case 20012:
				return MFSnsShareListener.SHARE_RESULT_TEXT_TOO_LARGE;
			case 20006:
				return MFSnsShareListener.SHARE_RESULT_IMAGE_TOO_LARGE;
			case 20005:
				return MFSnsShareListener.SHARE_RESULT_IMAGE_TYPE_ERROR;
			case 10022:
			case 10023:
			case 10024:
				return MFSnsShareListener.SHARE_RESULT_OUT_SEND_LIMIT;
			default:
				return MFSnsShareListener.SHARE_RESULT_FAILED;
			}
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}

	/** QQ answers ret 0 on success. */
	private static String qqResult(String answer) {
		try {
			// A missing ret becomes -1 and counts as failure; ret values 100013 through 100016
			// mean the token is no longer valid.
			int ret = new JSONObject(answer).optInt("ret", -1);
			if (ret == 0) {
				return MFSnsShareListener.SHARE_RESULT_SUCCESS;
			}
			return ret >= 100013 && ret <= 100016 ? MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID
					: MFSnsShareListener.SHARE_RESULT_FAILED;
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}
}
