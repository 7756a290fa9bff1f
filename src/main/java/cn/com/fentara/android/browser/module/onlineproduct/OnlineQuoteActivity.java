package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

import java.net.URLEncoder;

/**
 * 产品详情的报价页：按城市显示经销商报价，城市在CitySwitchActivity中选择
 */
public class OnlineQuoteActivity extends BaseActivity {
	/** 报价页被返回键关闭时为true，再次选择城市时从全国开始 */
	public static boolean isBackPress = false;
	private static final int requestCode = 1;
	private String productId;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadFail;
	private TextView cityText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_summary_activity);
		webView = (WebView) findViewById(R.id.onlineproduct_detail_summary);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		cityText = (TextView) findViewById(R.id.onlineproduct_detail_quote_city);
		productId = getIntent().getExtras().getString("productId");
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(Env.userAgent);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("pcaction://webview_select")) {
					switchCity();
				}
				return true;
			}
		});
		findViewById(R.id.onlineproduct_detail_quote_bottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCity();
			}
		});
		loadQuote();
		isBackPress = false;
	}

	private void switchCity() {
		Intent intent = new Intent(this, CitySwitchActivity.class);
		intent.putExtra("productId", productId);
		startActivityForResult(intent, requestCode);
	}

	private void loadQuote() {
		CitySwitchActivity.CityInfo city = CitySwitchActivity.getSelectInfo();
		cityText.setText(city.getCity());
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
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-报价页");
	}
}
