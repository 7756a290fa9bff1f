/*
 * Shows the content server's ultrabook explainer page; super.onCreate must run first, since it
 * creates webView before the URL is loaded.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;

import cn.com.fentara.android.browser.Config;

/**
 * 什么是超极本：内容服务器的说明页
 */
public class UltrabookWebViewActivity extends ProductWebPageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.loadUrl(Config.getInterface("intf-product-ultrabook-page"));
	}

	@Override
	protected String pageName() {
		return "产品库-什么是超极本";
	}
}
