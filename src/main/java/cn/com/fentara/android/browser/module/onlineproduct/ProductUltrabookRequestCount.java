/*
 * Fire-and-forget counter hit: start() requests the given URL once on its own thread, ignores the
 * reply and prints any error. The URL constants are built from the counter interface when the
 * class loads, so they reflect what Config.getInterface returns at that moment.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.utils.HttpUtils;

/**
 * 超极本统计：请求一次给定的统计地址
 */
public class ProductUltrabookRequestCount extends Thread {
	private static String COUNTER = Config.getInterface("intf-counter");
	/** 进入超极本识别器 */
	public static final String INTO_IDENTIFIER_URL = COUNTER + "ultrabook-identifier";
	/** 识别器按钮 */
	public static final String BUTTON_REQUEST_URL = COUNTER + "ultrabook-button";
	/** 什么是超极本页面 */
	public static final String ULTRABOOK_ISWHAT_UTL = COUNTER + "ultrabook-whatis";
	/** 超极本品类 */
	public static final String ULTRABOOK_CATEGORY_URL = COUNTER + "ultrabook-category";
	/** 超极本搜索结果列表 */
	public static final String PRODUCT_LIST_REQUEST_URL = COUNTER + "ultrabook-list";

	private String url;

	public ProductUltrabookRequestCount(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		try {
			HttpUtils.invokeText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
