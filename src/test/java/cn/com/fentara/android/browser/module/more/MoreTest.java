/*
 * Robolectric tests for MoreMainActivity, the last tab of MainTabFrameActivity: how its WebView
 * page handles links, its settings button, Back, and the update offer with the download through
 * UpdateService. Each test gets its own ContentServer, started in setUp and stopped in tearDown.
 * The page HTML, the version data and the APK all come from that server, through Config interface
 * URLs and HttpUtils. Screens.start runs an activity from an intent, and Screens.waitForStart
 * returns the next intent an activity started, or null. install registers fake packages with the
 * shadow PackageManager so that launching them resolves.
 */
package cn.com.fentara.android.browser.module.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.UpdateService;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The More tab, its page's links and the update, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for every test, so the page, version and APK requests all reach the server
		// this test controls.
		server = ContentServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The 更多 tab shows the More page; its 详情 link opens inside, its 打开 link starts the installed app. */
	@Test
	public void moreTabIsLastAndShowsThePage() throws Exception {
		MainTabFrameActivity frame = (MainTabFrameActivity) Screens.start(new Intent(app, MainTabFrameActivity.class));
		TabHost tabHost = frame.getTabHost();
		TabWidget tabs = tabHost.getTabWidget();
		// The More tab is the last one, so its index is the count minus one; for example, five
		// tabs give index 4.
		int last = tabs.getTabCount() - 1;
		assertEquals("更多", ((TextView) tabs.getChildTabViewAt(last).findViewById(android.R.id.title)).getText());
		tabHost.setCurrentTab(last);
		MoreMainActivity more = (MoreMainActivity) frame.getCurrentActivity();
		WebView page = (WebView) more.findViewById(R.id.more_main_page);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page's first load must be the URL that Config maps to "intf-more-page".
		assertEquals(Config.getInterface("intf-more-page"), url);

		// The 打开 link only starts an app that the package manager can resolve, so the package is
		// installed before the links are followed.
		install("com.example.reader");
		// The pattern captures href (group 1) and link text (group 2) of each anchor in the page's
		// HTML, fetched again through HttpUtils; find() walks the anchors in document order, so 详情
		// must come first and 打开 second.
		Matcher links = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(HttpUtils.invokeText(url));
		assertTrue(links.find());
		assertEquals("详情", links.group(2));
		// HTML escapes & as &amp; inside href, so it is undone to get the URL a tap would pass,
		// e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
		String inner = links.group(1).replace("&amp;", "&");
		// Calling the client directly stands for a tap; an inner link loads in the same WebView,
		// which makes it the last loaded URL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, inner);
		assertEquals(inner, shadowOf(page).getLastLoadedUrl());
		assertTrue(links.find());
		assertEquals("打开", links.group(2));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, links.group(1).replace("&amp;", "&"));
		// A timeout of 0 only reads a start that has already happened; the 打开 link must start the
		// installed package's launcher activity at once.
		assertEquals("com.example.reader", Screens.waitForStart(0).getComponent().getPackageName());

		more.findViewById(R.id.moreMain_setting).performClick();
		assertEquals(PconlineSetting.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());

		// Back on the More screen finishes the whole tab frame, not just the inner activity.
		more.onBackPressed();
		assertTrue(frame.isFinishing());
	}

	/** The 更多 screen of a frame that the launcher started. */
	private MoreMainActivity openMore() throws Exception {
		MainTabFrameActivity frame = (MainTabFrameActivity) Screens.start(new Intent(app, MainTabFrameActivity.class));
		// Each call starts a new frame, so the More screen is created again and repeats its
		// version check against the current versionCode.
		frame.getTabHost().setCurrentTab(frame.getTabHost().getTabWidget().getTabCount() - 1);
		return (MoreMainActivity) frame.getCurrentActivity();
	}

	/** After a start from the launcher, 更多 offers the stand-in's newer version; 更新 downloads it and offers it to the installer. */
	@Test
	public void theMoreTabOffersANewerVersionAndDownloadsIt() throws Exception {
		// Reset to 0 so that the later assertion of 2 proves the launcher fetched the version,
		// rather than reading a value left by another test.
		Env.latestVersionCode = 0;
		Screens.start(new Intent(app, LauncherActivity.class));
		// Waits up to 10 s for the launcher's next screen; by then latestVersionCode has been
		// stored.
		Screens.waitForStart(10000);
		assertEquals(2, Env.latestVersionCode);
		// Changes this app's installed versionCode in place: equal to the latest (2) offers
		// nothing, lower (1) offers the update.
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.versionCode = 2;
		openMore();
		assertNull("the same version offers nothing", ShadowAlertDialog.getLatestAlertDialog());

		installed.versionCode = 1;
		openMore();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		assertEquals("1.1.0 版本\n离线下载的文章可以离线阅读\n修正若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so that the button's click handler finishes starting the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// Robolectric records started services without running them, so the service is built from
		// the recorded intent and its command is run here.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = "";
		// Polls notification 1001 every 50 ms for up to 10 s, inflating its RemoteViews into a
		// FrameLayout to read the progress text; a missing notification reads as empty text, and
		// the loop ends once the finished text appears.
		for (long end = System.currentTimeMillis() + 10000; !text.equals("下载完成，点击安装") && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			Notification n = shadowOf(manager).getNotification(1001);
			View v = n == null ? null : n.contentView.apply(app, new FrameLayout(app));
			text = v == null ? "" : ((TextView) v.findViewById(R.id.update_notification_progresstext)).getText().toString();
		}
		assertEquals("下载完成，点击安装", text);
		// The notification's PendingIntent carries the install intent: a content URI under this
		// package's ".update" authority, with the APK MIME type.
		Intent install = shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals("content://" + app.getPackageName() + ".update/update2.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(server.base() + "/apk/fentara-1.1.0.apk", Env.latestVersionApk);
		// Fetches the same APK URL through HttpUtils' cache and compares its bytes with the file
		// UpdateService wrote under cacheDir/update.
		byte[] expected = Files.readAllBytes(HttpUtils.downloadWithCache(Env.latestVersionApk, 1, 0, true).toPath());
		assertArrayEquals(expected, Files.readAllBytes(new File(app.getCacheDir(), "update/update2.apk").toPath()));
	}

	/** The More page's links: app links, brower=inner, pkg of an installed app (not this one), else the browser. */
	@Test
	public void pageLinks() throws Exception {
		// Built alone, outside the tab frame, so only the page's WebViewClient is under test.
		MoreMainActivity more = Robolectric.buildActivity(MoreMainActivity.class).setup().get();
		WebView page = (WebView) more.findViewById(R.id.more_main_page);
		WebViewClient client = shadowOf(page).getWebViewClient();
		install("com.example.game");

		// An album-photo app link is handled by the client (returns true) and starts
		// GalleryPhotoShowActivity with the last path segment, 12, as the "id" extra.
		assertTrue(client.shouldOverrideUrlLoading(page, "fentara://album-photo/12"));
		Intent next = Screens.waitForStart(0);
		assertEquals("cn.com.fentara.android.browser.module.gallery.GalleryPhotoShowActivity", next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("id"));

		// Brower=Inner keeps the link in the page: it becomes the loaded URL and no activity
		// starts.
		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?Brower=Inner");
		assertEquals("http://127.0.0.1:18080/app?Brower=Inner", shadowOf(page).getLastLoadedUrl());
		assertNull(Screens.waitForStart(0));

		// A pkg naming an installed app launches that app; the extra v parameter does not change
		// this.
		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?pkg=com.example.game&v=2");
		assertEquals("com.example.game", Screens.waitForStart(0).getComponent().getPackageName());

		// A pkg naming this app itself starts nothing.
		client.shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/app?pkg=" + app.getPackageName());
		assertNull(Screens.waitForStart(0));

		// A pkg that is not installed, or no pkg at all, falls through to ACTION_VIEW with the URL
		// unchanged.
		for (String url : new String[] { "http://127.0.0.1:18080/app?pkg=com.example.none", "http://127.0.0.1:18080/pkg/list" }) {
			client.shouldOverrideUrlLoading(page, url);
			next = Screens.waitForStart(0);
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(url, next.getDataString());
		}
	}

	/**
	 * Registers both a PackageInfo and a ResolveInfo for a MAIN/LAUNCHER intent bound to the
	 * package, so a lookup of its launcher activity finds packageName + ".Main".
	 */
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
