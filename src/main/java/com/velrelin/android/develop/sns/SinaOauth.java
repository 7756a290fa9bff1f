/*
 * Builds the 新浪微博 sign-in request and, once a token arrives, stores the user and then asks for the
 * nickname. Two saves make the token survive a failed nickname request.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新浪微博授权 (platform 1): the token and uid come in the redirect; the nickname is asked for.
 */
public class SinaOauth extends OauthBuilder {

	public SinaOauth(Context context) {
		super(context);
	}

	@Override
	public String getRedirectUrl() {
		return MFSnsConfig.CONSUMER_REDIRECT_URL_SINA;
	}

	@Override
	public String getRequestUrl() {
		return MFSnsHttpUtil.platformUrl(MFSnsConfig.AUTHORIZE_URL_SINA) + "?client_id=" + encode(MFSnsConfig.CONSUMER_KEY_SINA)
				+ "&response_type=token&display=mobile&redirect_uri=" + encode(getRedirectUrl());
	}

	@Override
	public String doResult(String accessToken, String expiresIn, String uid) {
		// Saved first with an empty nickname so the token is kept even if the lookup below fails.
		MFSnsUtil.saveOpenUser(context, 1, accessToken, expiresIn, uid, "");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("uid", uid);
		try {
			String nickname = new JSONObject(MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_SINA, params)).optString("screen_name");
			MFSnsUtil.saveOpenUser(context, 1, accessToken, expiresIn, uid, nickname);
		} catch (Exception e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
		return MFSnsShareListener.SHARE_RESULT_SUCCESS;
	}
}
