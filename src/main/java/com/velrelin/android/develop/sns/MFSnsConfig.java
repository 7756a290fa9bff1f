/*
 * Keeps per-platform app keys and redirect URLs in mutable static fields, next to fixed OAuth and
 * API endpoints for Sina Weibo, Tencent, QZone and Renren. init fills the key and redirect fields
 * for platform codes 1 to 3. Renren's key and secret are not set by init. getSignature reads
 * CONSUMER_SECRET_RENREN, so that field must be assigned before it is called. getIdByReflection
 * looks up resource ids by name in the app's generated R class.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MFSnsConfig {

	public static String CONSUMER_KEY_SINA = "";
	public static String CONSUMER_REDIRECT_URL_SINA = "";
	public static String CONSUMER_KEY_TECENT = "";
	public static String CONSUMER_REDIRECT_URL_TECENT = "";
	public static String CONSUMER_KEY_QZONE = "";
	public static String CONSUMER_REDIRECT_URL_QZONE = "";
	/**
	 * Starts null. If still null when getSignature runs, StringBuffer.append adds the text "null"
	 * in its place.
	 */
	public static String CONSUMER_KEY_RENREN;
	public static String CONSUMER_SECRET_RENREN;
	public static String CONSUMER_REDIRECT_URL_RENREN = "http://graph.renren.com/oauth/login_success.html";
	
	public static final String AUTHORIZE_URL_SINA = "https://api.weibo.com/oauth2/authorize";

	static final String ADD_URL_SINA = "https://api.weibo.com/2/statuses/update.json";
	static final String USER_INFO_URL_SINA = "https://api.weibo.com/2/users/show.json";
	static final String ADD_PIC_URL_SINA = "http://upload.api.weibo.com/2/statuses/upload.json";

	public static final String AUTHORIZE_URL_TECENT2 = "https://graph.qq.com/oauth2.0/authorize";

	static final String ADD_URL_TECENT2 = "https://graph.qq.com/t/add_t";
	static final String USER_INFO_URL_TECENT2 = "https://graph.qq.com/user/get_info";
	static final String ADD_PIC_URL_TECENT2 = "https://graph.qq.com/t/add_pic_t";
	static final String GET_OPENID_URL = "https://graph.qq.com/oauth2.0/me";

	public static final String AUTHORIZE_URL_QZONE = "https://graph.qq.com/oauth2.0/authorize";

	static final String ADD_URL_QZONE = "https://graph.qq.com/t/add_t";
	static final String USER_INFO_URL_QZONE = "https://graph.qq.com/user/get_user_info";
	static final String ADD_PIC_URL_QZONE = "https://graph.qq.com/t/add_pic_t";
	static final String ADD_SHARE_QZONE = "https://graph.qq.com/share/add_share";

	public static final String AUTHORIZE_URL_RENREN = "https://graph.renren.com/oauth/authorize";

	/**
	 * Code 1 sets the Sina fields, 2 Tencent and 3 QZone. Any other value leaves every field
	 * unchanged.
	 */
	public static void init(String key, String redirectUrl, int platform) {
		switch (platform) {
		case 1:
			CONSUMER_KEY_SINA = key;
			CONSUMER_REDIRECT_URL_SINA = redirectUrl;
			break;
		case 2:
			CONSUMER_KEY_TECENT = key;
			CONSUMER_REDIRECT_URL_TECENT = redirectUrl;
			break;
		case 3:
			CONSUMER_KEY_QZONE = key;
			CONSUMER_REDIRECT_URL_QZONE = redirectUrl;
			break;
		}
	}

	// 用反射获得资源的id
	public static int getIdByReflection(Context context, String className, String resName) {
		// Stays 0 when any lookup step throws; the exception is only printed.
		int id = 0;
		try {
			// Builds the nested class name. For example, package x.y and className string give
			// x.y.R$string. R must therefore live in the package returned by getPackageName.
			Class<?> idClass = Class.forName(context.getPackageName() + ".R$" + className);
			Field idField = idClass.getField(resName);
			// Resource id fields are static, so the argument passed to getInt is ignored.
			id = idField.getInt(resName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}

	/*
	 * 人人接口签名 算法： 1.将所有请求参数拼成key=value并排序 2.将所有参数拼接成一个字符串
	 * 3.在这个字符串末尾拼上签名密钥(secret_key) 4.将该字符串进行MD5加密并转成小写十六进制产生sig
	 */
	public static String getSignature(Map<String, String> params) {
		String sig = null;
		List<String> stringList = new ArrayList<String>(params.size());
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			stringList.add(entry.getKey() + "=" + entry.getValue());
		}
		// Sorts whole key=value strings by String order, so "a=2" comes before "ab=1" because '='
		// (0x3D) is below 'b' (0x62). An empty map leaves only the secret to hash.
		Collections.sort(stringList);
		StringBuffer sb = new StringBuffer();
		for (String str : stringList) {
			sb.append(str);
		}
		sb.append(CONSUMER_SECRET_RENREN);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuffer hexstr = new StringBuffer();
			try {
				// Writes two lowercase hex digits per byte, high nibble first, so leading zeros
				// stay. Byte 0x0A gives "0a", and the 16-byte MD5 digest gives 32 characters.
				for (byte b : digest.digest(sb.toString().getBytes("UTF-8"))) {
					hexstr.append(Integer.toHexString((b & 0xF0) >>> 4));
					hexstr.append(Integer.toHexString(b & 0x0F));
				}
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset for the same text.
				for (byte b : digest.digest(sb.toString().getBytes())) {
					hexstr.append(Integer.toHexString((b & 0xF0) >>> 4));
					hexstr.append(Integer.toHexString(b & 0x0F));
				}

			}
			sig = hexstr.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null if the MD5 algorithm is unavailable.
		return sig;
	}
}
