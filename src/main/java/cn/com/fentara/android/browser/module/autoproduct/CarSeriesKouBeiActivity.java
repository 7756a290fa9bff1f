package cn.com.fentara.android.browser.module.autoproduct;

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

public class CarSeriesKouBeiActivity extends BaseActivity {

	private WebView webView;
	private String carSerialId;
	private String url;
	private ProgressBar progressBar;
	private TextView loadFail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serial_koubei);
		webView = (WebView) findViewById(R.id.car_serial_koubei);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		progressBar = (ProgressBar) findViewById(R.id.car_serial_koubei_progress);
		progressBar.setVisibility(View.VISIBLE);
		carSerialId = getIntent().getExtras().getString("carSerialId");
		System.out.println(" carSerialId >>  " + carSerialId);
		// For id 123 this is the configured base followed by "123"; a missing id is appended as
		// the text "null".
		url = Config.getInterface("intf-product-koubei") + carSerialId;
		settingWebview();
	}

	private void settingWebview() {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		// The page gets the app's user agent from Env and runs with JavaScript on.
		webSettings.setUserAgentString(Env.userAgent);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.clearFocus();
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Nothing in this class restores the WebView or hides the error text afterwards.
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the post-comment action is handled; all other navigation is blocked
				if (url.startsWith("pcaction://postComment/")) {
					String serialId = url.replace("pcaction://postComment/", "");
					if (serialId != null && !"".equals(serialId)) {
						Intent commentIntent = new Intent(CarSeriesKouBeiActivity.this, CarCommentActivity.class);
						commentIntent.putExtra("carSerialId", serialId);
						CarSeriesKouBeiActivity.this.startActivity(commentIntent);
					}
				}
				// Returning true tells the WebView not to load the URL itself, so this also
				// applies to links that are not handled.
				return true;
			}
		});

		webView.loadUrl(url);

	}

	protected void onResume() {
		super.onResume();
		// Reports this screen to Mofang under a fixed page label; paired with Mofang.onPause in
		// onPause.
		Mofang.onResume(this,"车系终端-口碑");

	}

	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
