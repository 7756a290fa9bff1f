package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;

/**
 * An article, as the content server's page for it, read through the HTTP cache: the fresh page
 * when the server answers, else the copy that was saved (by an offline download, say).
 */
public class InformationArticleActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		final String url = Config.getInterface("intf-article-page") + getIntent().getStringExtra("id");
		new Thread() {
			@Override
			public void run() {
				File file;
				try {
					file = HttpUtils.downloadWithCache(url, 1, 3600, true);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						file = HttpUtils.getCacheIgnoreExpire(url);
					} catch (Exception e1) {
						file = null;
					}
				}
				final String html = HttpLoad.getJsonStrByFile(file);
				if (html != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
						}
					});
				}
			}
		}.start();
	}
}
