/*
 * Starts the launcher and the screens it opens under Robolectric, and checks three things decided
 * at start: the guide on a first visit and the tab frame after it, the settings read without
 * network, and how push-click extras are reported. Screens starts each screen and hands back the
 * next intent a screen started, which each test inspects before deciding whether to start it.
 */
package cn.com.fentara.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.fentara.android.browser.module.guide.GuideGalleryActivity;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Starts the launcher and returns the intent it starts next, waiting up to ten seconds; the
	 * launcher screen itself is not kept.
	 */
	private Intent launch() throws Exception {
		Screens.start(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
		return Screens.waitForStart(10000);
	}

	@Test
	public void launcherShowsTheGuideOnAFirstVisitAndTheTabFrameAfterIt() throws Exception {
		Intent first = launch();
		assertEquals(GuideGalleryActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(Env.isFirstIntoApp);

		Activity guide = Screens.start(first);
		// Three taps on the next control page through the guide; after the third, the guide has
		// started the tab frame and is finishing.
		for (int page = 0; page < 3; page++) {
			guide.findViewById(R.id.guide_next).performClick();
		}
		Intent fromGuide = Screens.waitForStart(1000);
		assertEquals(MainTabFrameActivity.class.getName(), fromGuide.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second launch in the same test sees the state left by the first visit, so it goes
		// straight to the tab frame.
		Intent next = launch();
		assertEquals(MainTabFrameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(false, Env.isFirstIntoApp);
	}

	@Test
	public void settingsAreReadFromTheSettingsFile() {
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		assertTrue(Config.getInterface("intf-skin-config").startsWith("http://127.0.0.1:"));
		// A key absent from the settings yields null.
		assertNull(Config.getInterface("intf-no-such-key"));
		assertEquals("reopen", Config.getAdId("ad-reopen"));
		assertEquals(5, Env.appID);
		assertEquals("1.0.0", Env.versionName);
	}

	@Test
	public void aPushClickIsReportedOncePerMessageId() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		// Message id m1 twice, a blank id, then a new id m2: the count of 2 below means the repeat
		// and the blank id are not reported.
		Screens.start(new Intent(intent).putExtra("notification", "m1"));
		Screens.start(new Intent(intent).putExtra("notification", "m1"));
		Screens.start(new Intent(intent).putExtra("notification", " "));
		Screens.start(new Intent(intent).putExtra("notification", "m2"));
		int reports = 0;
		// Only log lines under this tag that begin with the click text are counted, so other
		// logging under the tag leaves the count alone.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mofang")) {
			if (item.msg.startsWith("notification click")) {
				reports++;
			}
		}
		assertEquals(2, reports);
	}
}
