/*
 * Shows the comparison page in the shared web view, built from the id1, id2 and brandId extras;
 * any extra that is absent is appended as the text null.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;

import cn.com.fentara.android.browser.Config;

/**
 * 对比结果：两个产品（id1、id2）或一个车型（brandId）的参数并列显示
 */
public class OnlineProductBrandVSResultActivity extends ProductWebPageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView.loadUrl(Config.getInterface("intf-product-vs") + "?id1=" + getIntent().getStringExtra("id1")
				+ "&id2=" + getIntent().getStringExtra("id2") + "&brandId=" + getIntent().getStringExtra("brandId"));
	}

	@Override
	protected String pageName() {
		return "产品库-对比结果";
	}
}
