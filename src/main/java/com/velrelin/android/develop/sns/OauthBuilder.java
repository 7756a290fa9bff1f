package com.velrelin.android.develop.sns;

import android.content.Context;

import java.net.URLEncoder;

/**
 * 开放平台授权: the authorize page to load, the redirect that carries the token, and what is done
 * with the token.
 */
public abstract class OauthBuilder {
	protected Context context;

	public OauthBuilder(Context context) {
		this.context = context;
	}

	public abstract String getRedirectUrl();

	public abstract String getRequestUrl();

	/**
	 * Runs on a worker thread; stores the user of the platform. Returns a share result code.
	 */
	public abstract String doResult(String accessToken, String expiresIn, String uid);

	@SuppressWarnings("deprecation")
	protected static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s);
	}
}
