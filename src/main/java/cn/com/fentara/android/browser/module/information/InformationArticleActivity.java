package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.BaseActivity;

/** An article, as the content server's page for it. */
public class InformationArticleActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(Config.getInterface("intf-article-page") + getIntent().getStringExtra("id"));
	}
}
