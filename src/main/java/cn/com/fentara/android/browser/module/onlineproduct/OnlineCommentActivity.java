package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

public class OnlineCommentActivity extends BaseActivity {
	private String TAG = getClass().getSimpleName();
	private WebView webView;
	private FrameLayout frameLayout;
	private ProgressBar progressBar;
	private LinearLayout vsLayout;
	private String productId;
	private TextView loadFail;
	private String url = null;

	/**
	 * webView, progressBar, loadFail and url must already be set, as onCreate does before calling
	 * this.
	 */
	private void initView() {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(Env.userAgent);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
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
				// On a load error, the page is hidden and the failure text is shown in its place.
				webView.setVisibility(View.INVISIBLE);
				loadFail.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截页面逻辑
				if (url.startsWith("pcaction://postComment/")) {
					// The text after the prefix is the product id, and an empty id is ignored.
					String productId =  url.replace("pcaction://postComment/", "");
					if(productId != null && !"".equals(productId)) {
						Intent intent = new Intent(OnlineCommentActivity.this, OnlineCommentScoreActivity.class);
						intent.putExtra("productId", productId);
						startActivity(intent);
					}
				}
				return true;
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_summary_activity);
		frameLayout = ((FrameLayout) findViewById(R.id.onlineproduct_detail_quote_bottom));
		// The shared layout's bottom bar is hidden on this page.
		frameLayout.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.onlineproduct_detail_summary);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		loadFail = (TextView) findViewById(R.id.error_hit_text);
		Bundle extras = getIntent().getExtras();
		productId = extras.getString("productId");
		// The product id is appended directly to the interface address.
		url = Config.getInterface("intf-product-comment") + productId;
		Log.v(TAG, url);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-点评页");
	}
}
