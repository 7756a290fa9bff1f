package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * 授权回调. context is the sign-in screen, which the listener closes.
 */
public interface MFSnsAuthListener {

	void onSucceeded(Context context, MFSnsUser openUser);
}
