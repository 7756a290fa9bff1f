/*
 * Base for screens that show one content-server page in a WebView, with a progress bar while
 * loading and an error text on failure. Subclasses must call super.onCreate first, since it builds
 * webView, and then load their URL into it. They name the screen through pageName, which onResume
 * and onPause report to Mofang, and may override onLink to take over links.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

/**
 * 产品库的网页：内容服务器的页面显示在WebView中，加载时显示进度，失败时显示提示
 */
public abstract class ProductWebPageActivity extends BaseActivity {
	protected WebView webView;
	private ProgressBar progressBar;
	private TextView loadFail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_summary_activity);
		// The shared layout's bottom bar is hidden, so only the page, the progress bar and the
		// error text take part.
		findViewById(R.id.onlineproduct_detail_quote_bottom).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.onlineproduct_detail_summary);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		WebSettings settings = webView.getSettings();
		// Env.userAgent is the same value HttpUtils sets on its requests, so page loads and API
		// calls present one client.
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
				// The error text takes the WebView's place; hiding webView rather than view is the
				// same thing, since this client is only set on webView.
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// false lets the WebView follow the link itself; true means the subclass has
				// handled it and the current page stays.
				return onLink(url);
			}
		});
	}

	/** A link in the page; true keeps the page from following it. */
	protected boolean onLink(String url) {
		return false;
	}

	/** The page name reported to Mofang. */
	protected abstract String pageName();

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause and resume is reported, with pageName naming the screen on resume, so the two
		// calls stay paired.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, pageName());
	}
}
