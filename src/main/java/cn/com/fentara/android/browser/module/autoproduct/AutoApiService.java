package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;

/** The car library of the content server. */
public class AutoApiService {
	private static AutoApiService instance;
	private String brandList;
	/** 车型对比流程中为true：选车后加入对比 */
	public static boolean isContrast = false;

	public static synchronized AutoApiService getInstance(Context context) {
		if (instance == null) {
			instance = new AutoApiService();
		}
		return instance;
	}

	/** The car brand list, fetched once and kept. */
	public String getBrandList() {
		if (brandList == null) {
			try {
				brandList = HttpLoad.getJsonStrByFile(
						HttpUtils.downloadWithCache(Config.getInterface("intf-auto-brand-list"), 1, 3600, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return brandList;
	}
}
