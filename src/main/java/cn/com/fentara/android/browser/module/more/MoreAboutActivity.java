/*
 * Shows the app's version and loads the about page from the interface URL stored under
 * "intf-cms-about-us" into a WebView, with JavaScript on and the app's user agent. The back button
 * goes through onBackPressed. onPause and onResume forward to Mofang with this page's label.
 */
package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

public class MoreAboutActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_about_activity);

		// With no versionName, the version label keeps whatever text the layout gives it.
		if (Env.versionName != null) {
			TextView tv = (TextView) findViewById(R.id.more_about_version_text);
			// An appID of 8 gets only a "V" prefix, while every other appID gets the longer
			// Chinese label.
			if (Env.appID == 8) {
				tv.setText("V" + Env.versionName);
			} else {
				tv.setText("当前版本号：v" + Env.versionName);
			}
		}

		WebView wv = (WebView) findViewById(R.id.more_about_web_view);
		WebSettings ws = wv.getSettings();
		ws.setUserAgentString(Env.userAgent);
		ws.setJavaScriptEnabled(true);

		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		wv.loadUrl(Config.getInterface("intf-cms-about-us"));

		ImageButton backButton = (ImageButton) findViewById(R.id.more_about_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "更多-关于我们");
	}
}
