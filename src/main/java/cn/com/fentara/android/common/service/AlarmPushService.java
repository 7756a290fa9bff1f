package cn.com.fentara.android.common.service;

import android.app.Activity;

import com.velrelin.android.basic.Mofang;

/** Push messages: a screen opened from a push notification reports the click. */
public class AlarmPushService {

	public static void onNotificationClick(Activity activity) {
		String msgId = activity.getIntent().getStringExtra("notification");
		if (msgId != null) {
			Mofang.onNotificationClick(activity, msgId);
		}
	}
}
