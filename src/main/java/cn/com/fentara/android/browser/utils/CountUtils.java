package cn.com.fentara.android.browser.utils;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.utils.HttpUtils;

/**
 * 计数器: counts a use (Config.COUNTER_*) at the content server's counter, off the UI thread.
 */
public class CountUtils {

	public static void incCounterAsyn(final int counterId) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpUtils.invokeText(Config.getInterface("intf-counter") + counterId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
