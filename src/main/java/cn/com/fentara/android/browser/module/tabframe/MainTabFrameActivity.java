package cn.com.fentara.android.browser.module.tabframe;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.autoproduct.CarBrandListActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductCategoryActivity;
import cn.com.fentara.android.browser.module.more.MoreMainActivity;

/** The main frame: the app's tabs, each a screen of its own. */
@SuppressWarnings("deprecation")
public class MainTabFrameActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_frame_activity);
		TabHost tabHost = getTabHost();
		if (Config.WEBSITE != 2) {
			addTab(tabHost, "产品库", new Intent(this, OnlineProductCategoryActivity.class));
		} else {
			addTab(tabHost, "车型库", new Intent(this, CarBrandListActivity.class));
		}
		addTab(tabHost, "更多", new Intent(this, MoreMainActivity.class));
	}

	private void addTab(TabHost tabHost, String label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}
}
