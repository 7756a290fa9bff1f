/*
 * Builds the 人人网 sign-in request with a token response and the publish_share scope. It stores what
 * the redirect delivers without asking the platform for anything more.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * 人人网授权 (platform 4): the token comes in the redirect.
 */
public class RenRenOauth extends OauthBuilder {

	public RenRenOauth(Context context) {
		super(context);
	}

	@Override
	public String getRedirectUrl() {
		return MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN;
	}

	@Override
	public String getRequestUrl() {
		return MFSnsHttpUtil.platformUrl(MFSnsConfig.AUTHORIZE_URL_RENREN) + "?client_id=" + encode(MFSnsConfig.CONSUMER_KEY_RENREN)
				+ "&response_type=token&display=touch&scope=publish_share&redirect_uri=" + encode(getRedirectUrl());
	}

	@Override
	public String doResult(String accessToken, String expiresIn, String uid) {
		// The uid is stored as the open id, with an empty nickname.
		MFSnsUtil.saveOpenUser(context, 4, accessToken, expiresIn, uid, "");
		return MFSnsShareListener.SHARE_RESULT_SUCCESS;
	}
}
