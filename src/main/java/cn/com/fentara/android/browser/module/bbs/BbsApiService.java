package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;

/** The forums of the content server. */
public class BbsApiService {
	private static BbsApiService instance;
	private String rootForum;

	public static synchronized BbsApiService getInstance(Context context) {
		if (instance == null) {
			instance = new BbsApiService();
		}
		return instance;
	}

	/** The root forum list, fetched once and kept. */
	public String getRootForum() {
		if (rootForum == null) {
			try {
				rootForum = HttpLoad.getJsonStrByFile(
						HttpUtils.downloadWithCache(Config.getInterface("intf-bbs-root-forum"), 1, 3600, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootForum;
	}
}
