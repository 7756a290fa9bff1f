package cn.com.fentara.android.browser.module.onlineproduct;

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

/**
 * 产品详情的概述页和参数页（channelName为summary或paramer）
 */
public class OnlineSummaryAndParamerActivity extends BaseActivity {
	/** 详情页设置，回到本页时刷新对比数 */
	public static OnlineProductDetailMainActivity.RefreshVSNumListener refreshVSNumListener;
	private String channelName;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadFail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_summary_activity);
		findViewById(R.id.onlineproduct_detail_quote_bottom).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.onlineproduct_detail_summary);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		Bundle extras = getIntent().getExtras();
		channelName = extras.getString("channelName");
		String productId = extras.getString("productId");
		String url;
		if ("paramer".equals(channelName)) {
			url = Config.getInterface("intf-product-parameter") + productId;
		} else {
			url = Config.getInterface("intf-product-summary") + productId;
		}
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
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshVSNumListener != null) {
			refreshVSNumListener.refreshNum();
		}
		Mofang.onResume(this, "summary".equals(channelName) ? "产品详情-概述页" : "产品详情-参数页");
	}
}
