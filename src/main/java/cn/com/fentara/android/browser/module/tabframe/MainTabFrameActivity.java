package cn.com.fentara.android.browser.module.tabframe;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.more.MoreMainActivity;

/** The main frame: the app's tabs, each a screen of its own. */
@SuppressWarnings("deprecation")
public class MainTabFrameActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_frame_activity);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "更多", new Intent(this, MoreMainActivity.class));
	}

	private void addTab(TabHost tabHost, String label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}
}
