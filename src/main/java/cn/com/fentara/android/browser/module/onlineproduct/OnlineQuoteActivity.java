/*
 * Dealer quote page for one product and city. loadQuote takes the city currently chosen in
 * CitySwitchActivity, shows its name and loads the quote URL with the city id and the encoded
 * name. The bottom bar and the page's select link both open the picker, and any return from it
 * reloads the page.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;

import java.net.URLEncoder;

/**
 * 产品详情的报价页：按城市显示经销商报价，城市在CitySwitchActivity中选择
 */
public class OnlineQuoteActivity extends ProductWebPageActivity {
	/** 报价页被返回键关闭时为true，再次选择城市时从全国开始 */
	public static boolean isBackPress = false;
	private static final int requestCode = 1;
	private String productId;
	private TextView cityText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityText = (TextView) findViewById(R.id.onlineproduct_detail_quote_city);
		productId = getIntent().getExtras().getString("productId");
		View bottom = findViewById(R.id.onlineproduct_detail_quote_bottom);
		bottom.setVisibility(View.VISIBLE);
		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCity();
			}
		});
		loadQuote();
		// Reset after the first load, so only a back press from this page leaves it true.
		isBackPress = false;
	}

	@Override
	protected boolean onLink(String url) {
		// Every URL gets true, not only the select link.
		if (url.startsWith("pcaction://webview_select")) {
			switchCity();
		}
		return true;
	}

	private void switchCity() {
		Intent intent = new Intent(this, CitySwitchActivity.class);
		intent.putExtra("productId", productId);
		startActivityForResult(intent, requestCode);
	}

	private void loadQuote() {
		CitySwitchActivity.CityInfo city = CitySwitchActivity.getSelectInfo();
		cityText.setText(city.getCity());
		// If encoding fails, the city name is already shown but no page is loaded.
		try {
			webView.loadUrl(Config.getInterface("intf-product-quote") + productId + "?areaId=" + city.getId()
					+ "&areaName=" + URLEncoder.encode(city.getCity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so a cancelled pick also reloads, with whatever city
		// getSelectInfo still returns.
		if (requestCode == OnlineQuoteActivity.requestCode) {
			loadQuote();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBackPress = true;
	}

	@Override
	protected String pageName() {
		return "产品详情-报价页";
	}
}
