/*
 * Loads the parameter page when channelName is "paramer" and the summary page for any other value,
 * both for the productId extra. On each resume it asks the detail page's static listener, when one
 * is set, to refresh its comparison count.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;

import cn.com.fentara.android.browser.Config;

/**
 * 产品详情的概述页和参数页（channelName为summary或paramer）
 */
public class OnlineSummaryAndParamerActivity extends ProductWebPageActivity {
	/** 详情页设置，回到本页时刷新对比数 */
	public static OnlineProductDetailMainActivity.RefreshVSNumListener refreshVSNumListener;
	private String channelName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		channelName = extras.getString("channelName");
		String productId = extras.getString("productId");
		if ("paramer".equals(channelName)) {
			webView.loadUrl(Config.getInterface("intf-product-parameter") + productId);
		} else {
			webView.loadUrl(Config.getInterface("intf-product-summary") + productId);
		}
	}

	@Override
	protected boolean onLink(String url) {
		return true;
	}

	@Override
	protected String pageName() {
		return "summary".equals(channelName) ? "产品详情-概述页" : "产品详情-参数页";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is static, so it stays set after the detail page assigns it.
		if (refreshVSNumListener != null) {
			refreshVSNumListener.refreshNum();
		}
	}
}
