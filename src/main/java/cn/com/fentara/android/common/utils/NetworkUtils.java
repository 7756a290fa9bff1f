/*
 * Reports connectivity from the active network; isNetworkAvailable is true whenever
 * getNetworkState is not 0.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkState(context) != 0;
	}

	/** 0 no network, 1 Wi-Fi, 2 another network. */
	public static int getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and an active network that isn't connected both count as no network;
		// any connected type other than Wi-Fi, such as mobile data, gives 2.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
