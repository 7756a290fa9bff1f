package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

public class MFSnsService {

	/**
	 * 授权: opens the sign-in screen of the platform (1 新浪微博, 2 腾讯微博, 3 QQ空间, 4 人人网).
	 */
	public static void auth(Context context, int platform, MFSnsAuthListener listener) {
		MFSnsOAuthActivity.setAuthListener(listener);
		Intent intent = new Intent(context, MFSnsOAuthActivity.class);
		intent.putExtra("platform", platform);
		context.startActivity(intent);
	}

	/**
	 * 分享: opens the share screen with the content.
	 */
	public static void share(Context context, MFSnsShareContent content, MFSnsShareListener listener) {
		MFSnsUploadActivity.setShareListener(listener);
		Intent intent = new Intent(context, MFSnsUploadActivity.class);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}
}
