package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.util.Log;

import cn.com.fentara.android.common.utils.HttpUtils;

/**
 * Stand-in for the ad service, which can't be had here: no ad is shown,
 * the request is only logged.
 */
public class AdUtils {

	public static void showFullScreenAd(Activity activity, String adId) {
		Log.i("AdUtils", "full-screen ad " + adId + " not shown: no ad service");
	}

	/** Hits an ad or view counter URL on a thread of its own; a failure is only logged. */
	public static void incCounterAsyn(final String counter) {
		new Thread() {
			public void run() {
				try {
					HttpUtils.invokeText(counter);
				} catch (Exception e) {
					Log.w("AdUtils", "counter " + counter + " not hit: " + e);
				}
			}
		}.start();
	}
}
