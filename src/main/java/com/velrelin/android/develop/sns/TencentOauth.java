/*
 * Signs in to 腾讯微博 or QQ空间 with one flow, choosing the key, redirect and URLs from the platform
 * read at construction. After the token arrives, doResult asks for the openid, stores the user,
 * then asks for the profile and stores it again with the nickname. Any failure along the way
 * returns the network-error code.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 腾讯授权 for 腾讯微博 (2) and QQ空间 (3), told apart by the "platform" extra of the sign-in
 * screen. The redirect carries the token only: the openid and the nickname are asked for.
 */
public class TencentOauth extends OauthBuilder {
	private int platform;

	public TencentOauth(Context context) {
		super(context);
		// The context must be the sign-in Activity. Without a "platform" extra it counts as 腾讯微博
		// (2).
		platform = ((Activity) context).getIntent().getIntExtra("platform", 2);
	}

	private String getKey() {
		return platform == 3 ? MFSnsConfig.CONSUMER_KEY_QZONE : MFSnsConfig.CONSUMER_KEY_TECENT;
	}

	@Override
	public String getRedirectUrl() {
		return platform == 3 ? MFSnsConfig.CONSUMER_REDIRECT_URL_QZONE : MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT;
	}

	@Override
	public String getRequestUrl() {
		return MFSnsHttpUtil.platformUrl(platform == 3 ? MFSnsConfig.AUTHORIZE_URL_QZONE : MFSnsConfig.AUTHORIZE_URL_TECENT2)
				+ "?response_type=token&display=mobile&client_id=" + encode(getKey())
				+ "&scope=get_user_info,get_info,add_share,add_t,add_pic_t&redirect_uri=" + encode(getRedirectUrl());
	}

	@Override
	public String doResult(String accessToken, String expiresIn, String uid) {
		try {
			// The answer is callback( {"client_id":"…","openid":"…"} );
			String me = MFSnsHttpUtil.get(MFSnsConfig.GET_OPENID_URL, Collections.singletonMap("access_token", accessToken));
			// Keeps the text from the first "{" to the last "}", so callback( {...} ); becomes
			// plain JSON.
			String openId = new JSONObject(me.substring(me.indexOf('{'), me.lastIndexOf('}') + 1)).getString("openid");
			// Stored before the profile request so the token and openid are kept even if that
			// request fails.
			MFSnsUtil.saveOpenUser(context, platform, accessToken, expiresIn, openId, "");
			JSONObject info = new JSONObject(MFSnsHttpUtil.get(platform == 3 ? MFSnsConfig.USER_INFO_URL_QZONE : MFSnsConfig.USER_INFO_URL_TECENT2,
					MFSnsUtil.qqParams(getKey(), accessToken, openId, "format", "json")));
			// QQ空间 puts nickname at the top level, while 腾讯微博 puts nick under data; a missing data
			// object makes this throw, and the catch below handles it.
			String nickname = platform == 3 ? info.optString("nickname") : info.optJSONObject("data").optString("nick");
			MFSnsUtil.saveOpenUser(context, platform, accessToken, expiresIn, openId, nickname);
		} catch (Exception e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
		return MFSnsShareListener.SHARE_RESULT_SUCCESS;
	}
}
