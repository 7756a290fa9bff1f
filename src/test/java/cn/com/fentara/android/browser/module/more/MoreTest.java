package cn.com.fentara.android.browser.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void moreTabIsLastAndShowsThePage() throws Exception {
		MainTabFrameActivity frame = (MainTabFrameActivity) Screens.start(new Intent(app, MainTabFrameActivity.class));
		TabHost tabHost = frame.getTabHost();
		TabWidget tabs = tabHost.getTabWidget();
		int last = tabs.getTabCount() - 1;
		assertEquals("更多", ((TextView) tabs.getChildTabViewAt(last).findViewById(android.R.id.title)).getText());
		tabHost.setCurrentTab(last);
		MoreMainActivity more = (MoreMainActivity) frame.getCurrentActivity();
		WebView page = (WebView) more.findViewById(R.id.more_main_page);
		assertEquals(Config.getInterface("intf-more-page"), shadowOf(page).getLastLoadedUrl());

		more.findViewById(R.id.moreMain_setting).performClick();
		assertEquals(PconlineSetting.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());

		more.onBackPressed();
		assertTrue(frame.isFinishing());
	}

	/** The More page's links: app links, brower=inner, pkg of an installed app (not this one), else the browser. */
	@Test
	public void pageLinks() throws Exception {
		MoreMainActivity more = Robolectric.buildActivity(MoreMainActivity.class).setup().get();
		WebView page = (WebView) more.findViewById(R.id.more_main_page);
		WebViewClient client = shadowOf(page).getWebViewClient();
		install("com.example.game");

		assertTrue(client.shouldOverrideUrlLoading(page, "fentara://album-photo/12"));
		Intent next = Screens.waitForStart(0);
		assertEquals("cn.com.fentara.android.browser.module.gallery.GalleryPhotoShowActivity", next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("id"));

		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?Brower=Inner");
		assertEquals("http://127.0.0.1:18080/app?Brower=Inner", shadowOf(page).getLastLoadedUrl());
		assertNull(Screens.waitForStart(0));

		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?pkg=com.example.game&v=2");
		assertEquals("com.example.game", Screens.waitForStart(0).getComponent().getPackageName());

		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?pkg=" + app.getPackageName());
		assertNull(Screens.waitForStart(0));

		for (String url : new String[] { "http://127.0.0.1:18080/app?pkg=com.example.none", "http://127.0.0.1:18080/pkg/list" }) {
			client.shouldOverrideUrlLoading(page, url);
			next = Screens.waitForStart(0);
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(url, next.getDataString());
		}
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
	}
}
