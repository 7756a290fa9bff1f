/*
 * Robolectric tests that drive the main tab host and its news screen against a local
 * ContentServer, which is started before each test and stopped after it. They cover editing custom
 * channels and keeping the choice after a resume and after a new host is built. They also cover
 * the expandable more list when Env.appID is 8, and OfflineService runs that are manual,
 * cancelled, or started by the alarm. Row waits, clicks and polling come from NewsTabTest's static
 * helpers, which idle the main looper until a condition holds.
 */
package cn.com.fentara.android.browser.module.information;

import static cn.com.fentara.android.browser.module.information.NewsTabTest.click;
import static cn.com.fentara.android.browser.module.information.NewsTabTest.rows;
import static cn.com.fentara.android.browser.module.information.NewsTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.offline.OfflineAlarmReceiver;
import cn.com.fentara.android.browser.module.offline.OfflineDownload;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.stub.ContentServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Custom channels, the games channels and offline download (issue 5) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsOfflineTest {
	Application app = RuntimeEnvironment.getApplication();
	ContentServer server;

	@Before
	public void start() throws Exception {
		server = ContentServer.start();
		Config.initWithoutNetwork(app);
		// Reports external storage as mounted before any screen is built, so the code under test
		// sees writable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each call builds a new MainTabFrameActivity through setup(). The custom channel test relies
	 * on this to prove that the tab order survives a fresh host, not only a resume.
	 */
	ActivityController<MainTabFrameActivity> host() {
		return Robolectric.buildActivity(MainTabFrameActivity.class, new Intent(app, MainTabFrameActivity.class)).setup();
	}

	InformationBrowserActivity news(ActivityController<MainTabFrameActivity> host) {
		// The news screen is whichever child activity the TabActivity's LocalActivityManager has
		// current, so this cast assumes the news tab is selected on launch.
		return (InformationBrowserActivity) ((TabActivity) host.get()).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void customChannelsMoveTabsAndAreKeptAcrossARestart() throws Exception {
		ActivityController<MainTabFrameActivity> host = host();
		InformationBrowserActivity news = news(host);
		rows(news, R.id.information_infor_list, 10);
		// The NewsTabTest instance is only a holder for its tab and menu helpers, which read its
		// news field, so that field must be set before tab() is called.
		NewsTabTest tab = new NewsTabTest();
		tab.news = news;
		tab.tab("更多").performClick();
		news.findViewById(R.id.information_more_list_custom_navi_btn).performClick();
		Intent custom = Screens.waitForStart(3000);
		assertEquals(CustomChannelActivity.class.getName(), custom.getComponent().getClassName());
		Activity screen = Screens.start(custom);
		((ListView) screen.findViewById(R.id.custom_channel_more_list)).performItemClick(null, 0, 0);
		((ListView) screen.findViewById(R.id.custom_channel_nav_list)).performItemClick(null, 1, 0);
		screen.findViewById(R.id.custom_channel_done).performClick();
		// Config.backFlag is 1 right after the custom channel screen closes. Resuming the host
		// resets it to 0, which the next assertion checks.
		assertEquals(1, Config.backFlag);

		host.pause().resume();
		assertEquals(0, Config.backFlag);
		assertTrue(Screens.texts(host.get()).contains("头条 | 笔记本 | 行情 | 平板 | 更多"));
		assertEquals(2, ((ListView) news.findViewById(R.id.information_more_list)).getAdapter().getCount());
		// The same order on a newly built host shows the edited channels were saved, not just kept
		// in memory.
		assertTrue(Screens.texts(host().get()).contains("头条 | 笔记本 | 行情 | 平板 | 更多"));
	}

	@Test
	public void gamesMoreListOpensChannelsOfGroupsAndChildren() throws Exception {
		// With appID 8 the tab bar holds only 新闻 and 更多, and the more page is an
		// ExpandableListView.
		Env.appID = 8;
		ActivityController<MainTabFrameActivity> host = host();
		assertTrue(Screens.texts(host.get()).contains("新闻 | 更多"));
		NewsTabTest tab = new NewsTabTest();
		InformationBrowserActivity news = tab.news = news(host);
		tab.tab("更多").performClick();
		final ExpandableListView list = (ExpandableListView) news.findViewById(R.id.games_navi_more_listview);
		// The expandable adapter is set after the more tab loads, so the test waits for it before
		// clicking.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});
		// With every group collapsed, position 1 is a group row, and it opens that group's channel
		// with URL suffix /206.
		Intent group = click(news, R.id.games_navi_more_listview, 1);
		assertEquals("视频", group.getStringExtra("channelName"));
		assertEquals(Config.getInterface("intf-mrobot-article-list") + "/206", group.getStringExtra("channelUrl"));
		list.expandGroup(0);
		// After group 0 is expanded, the same position 1 is group 0's first child, so it now opens
		// 新手 with advert 25.
		Intent child = click(news, R.id.games_navi_more_listview, 1);
		assertEquals("新手", child.getStringExtra("channelName"));
		assertEquals("25", child.getStringExtra("channelAdvert"));
	}

	/**
	 * Delivers the intent through startCommand (flags 0, startId 1), then waits until
	 * OfflineService.wakeLock is null. The test treats that null lock as the end of the run. It
	 * returns the same controller.
	 */
	ServiceController<OfflineService> run(ServiceController<OfflineService> service, Intent intent) throws Exception {
		service.withIntent(intent).startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OfflineService.wakeLock == null;
			}
		});
		return service;
	}

	boolean finished() {
		// False when the "finish" key has never been written.
		return app.getSharedPreferences("offline", 0).getBoolean("finish", false);
	}

	@Test
	public void manualDownloadFromTheMenuSavesListsForUseWithTheServerDown() throws Exception {
		ActivityController<MainTabFrameActivity> host = host();
		NewsTabTest tab = new NewsTabTest();
		tab.news = news(host);
		tab.menu(R.id.information_menu_child_offine_download);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog click's startService call is recorded before it is
		// read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(0, intent.getIntExtra("type", -1));
		run(Robolectric.buildService(OfflineService.class, intent).create(), intent);
		assertTrue(finished());
		assertTrue(OfflineDownload.downloadNotification != null);

		// From here on, the channel list and article can only come from what the download saved.
		server.stop();
		Activity more = Screens.start(new Intent(app, InformationMoreItemActivity.class).putExtra("channelName", "平板")
				.putExtra("channelUrl", Config.getInterface("intf-mrobot-article-list") + "/5").putExtra("channelId", "5"));
		rows(more, R.id.information_more_listview, 1);
		// the saved page of an article in that list
		Activity article = Screens.start(new Intent(app, InformationArticleActivity.class).putExtra("id", "5"));
		// The article's WebView is the first child of the content view.
		final WebView page = (WebView) ((ViewGroup) article.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("iPad 3 上手体验") && html.contains("高清屏幕是最大亮点。"));

		// a download that fails takes its notification away
		run(Robolectric.buildService(OfflineService.class, intent).create(), intent);
		// The second run, with the server down, leaves the finish flag false and no notification
		// showing.
		assertTrue(!finished());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void cancelStopsTheDownloadAndKeepsNoWakeLock() throws Exception {
		Intent hand = new Intent(app, OfflineService.class).putExtra("type", OfflineService.HAND);
		ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class, hand).create();
		// This first start begins the manual download without waiting, so the cancel that follows
		// reaches a running download.
		service.startCommand(0, 1);
		run(service, new Intent(hand).putExtra("cancel", true));
		assertTrue(!finished() && !OfflineDownload.switcher);
		// A second cancel with nothing running must still end with the wake lock released, or
		// run() times out.
		run(service, new Intent(hand).putExtra("cancel", true));
	}

	@Test
	public void automaticRunWaitsForItsIntervalAndTheSetting() throws Exception {
		new OfflineAlarmReceiver().onReceive(app, new Intent());
		Intent auto = shadowOf(app).getNextStartedService();
		ServiceController<OfflineService> service = Robolectric.buildService(OfflineService.class, auto).create();
		// Records the preDownloadTime set when the service was created, as the baseline for the
		// interval checks.
		long created = OfflineService.preDownloadTime;
		app.getSharedPreferences("setting", 0).edit().putString("offline", "open_offline").commit();
		run(service, auto);
		// Even with the setting open, a run inside the interval downloads nothing and leaves
		// preDownloadTime unchanged.
		assertTrue(!finished() && OfflineService.preDownloadTime == created);

		// Backdates the last run to created minus intervalDownloadTime minus 1 ms, so the interval
		// has passed. The closed setting alone must then block the run.
		OfflineService.preDownloadTime = created - OfflineService.intervalDownloadTime - 1;
		app.getSharedPreferences("setting", 0).edit().putString("offline", "close_offline").commit();
		run(service, auto);
		assertTrue(!finished());

		app.getSharedPreferences("setting", 0).edit().putString("offline", "open_offline").commit();
		run(service, auto);
		// With both the interval passed and the setting open, the download finishes and
		// preDownloadTime moves past the baseline.
		assertTrue(finished() && OfflineService.preDownloadTime > created);
	}
}
