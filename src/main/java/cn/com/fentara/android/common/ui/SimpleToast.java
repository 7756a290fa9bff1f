/*
 * Creates and shows a toast in one call, which must come from a thread with a Looper.
 */
package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.widget.Toast;

public class SimpleToast {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
