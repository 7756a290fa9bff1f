/*
 * Callback contract for share outcomes: one success hook per platform, a general success hook and
 * a failure hook that takes a String. The string constants name result kinds.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

public interface MFSnsShareListener {

	/**
	 * Interface fields are implicitly public static final, so callers read them as
	 * MFSnsShareListener constants.
	 */
	String SHARE_RESULT_NET_ERROR = "mf_share_net_error";
	String SHARE_RESULT_TOKEN_INVALID = "mf_share_token_invalid";
	String SHARE_RESULT_OUT_SEND_LIMIT = "mf_share_out_send_limit"; // 发送受限
	String SHARE_RESULT_REPEAT = "mf_share_repeat"; // 重复发送内容
	String SHARE_RESULT_FAILED = "mf_share_failed"; // 分享失败
	
	String SHARE_RESULT_IMAGE_TOO_LARGE = "mf_share_image_too_large";
	String SHARE_RESULT_IMAGE_TYPE_ERROR = "mf_share_image_type_error";
	
	String SHARE_RESULT_TEXT_TOO_LARGE = "mf_share_text_too_large";
	String SHARE_RESULT_SUCCESS = "mf_share_success";

	void onTencentWeiBoSucceeded(Context context);

	void onTencentQzoneSucceeded(Context context);

	void onSinaSucceeded(Context context);

	void onRenrenSucceeded(Context context);

	void onSucceeded(Context context);

	void onFailed(Context context, String content);

}
