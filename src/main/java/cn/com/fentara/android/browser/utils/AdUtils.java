package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service, which can't be had here: no ad is shown,
 * the request is only logged.
 */
public class AdUtils {

	public static void showFullScreenAd(Activity activity, String adId) {
		Log.i("AdUtils", "full-screen ad " + adId + " not shown: no ad service");
	}
}
