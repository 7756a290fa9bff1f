package com.velrelin.android.develop.sns;

/**
 * 开放平台用户: the token a platform handed over at sign-in, with the user's id and nickname.
 */
public class MFSnsUser {
	private String nickname;
	private String accessToken;
	private String openId;
	/** when the token runs out, in milliseconds; 0 when the platform gave no limit */
	private long expiresTime;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
