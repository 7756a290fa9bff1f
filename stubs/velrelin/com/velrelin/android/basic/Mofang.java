package com.velrelin.android.basic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics and crash collector SDK, which no registry serves:
 * it only logs what it would report.
 */
public class Mofang {
	private static final String TAG = "Mofang";

	public static void enableCrashCollector(Activity activity) {
		Log.i(TAG, "crash collector on for " + activity.getClass().getSimpleName());
	}

	public static void onResume(Context context, String pageName) {
		Log.i(TAG, "page " + pageName);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "event " + event + " " + label);
	}

	public static void onNotificationClick(Context context, String msgId) {
		Log.i(TAG, "notification click " + msgId);
	}
}
