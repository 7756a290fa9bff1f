/*
 * Converts between dp and pixels by the screen density, rounding half up: at density 1.5, 11 dp
 * gives (int)(16.5 + 0.5) = 17 px.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;

public class DisplayUtils {

	public static int convertDIP2PX(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int convertPX2DIP(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
