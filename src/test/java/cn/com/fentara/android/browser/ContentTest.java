package cn.com.fentara.android.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.stub.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's skin download and the HTTP cache, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		// Config is set up without a network, so interfaces resolve before any launch.
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Cleared so the next test starts with no skin date.
		ContentServer.setSkinDate(null);
		server.stop();
	}

	private String launchAndWaitForSkin(String date) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Screens.start(new Intent(app, LauncherActivity.class));
		Screens.waitForStart(10000);
		// After the launcher hands over, polls the stored skin version for up to 10 seconds, then
		// waits a short moment before reading.
		long end = System.currentTimeMillis() + 10000;
		// Returns whatever is stored when the wait ends, so a timeout shows up in the caller's
		// assertion.
		while (!date.equals(app.getSharedPreferences("Fentara_skins", 0).getString("skinVersion", ""))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		return app.getSharedPreferences("Fentara_skins", 0).getString("skinVersion", "");
	}

	@Test
	public void theLauncherAppliesANewerSkinAndKeepsTheSameOne() throws Exception {
		File skins = RuntimeEnvironment.getApplication().getDir("skin", Context.MODE_PRIVATE);
		ContentServer.setSkinDate("2013-05-01 11:30:00");
		assertEquals("2013-05-01 11:30:00", launchAndWaitForSkin("2013-05-01 11:30:00"));
		File logo = new File(skins, "app_logo.png");
		byte[] first = Files.readAllBytes(logo.toPath());
		LauncherActivity shown = (LauncherActivity) Screens.start(
				new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
		assertTrue(shown.findViewById(R.id.launcher_background).getBackground() instanceof BitmapDrawable);

		// The marker shows whether the skin folder was emptied: it survives a relaunch with the
		// same date but not one with a newer date.
		File marker = new File(skins, "marker");
		assertTrue(marker.createNewFile());
		launchAndWaitForSkin("2013-05-01 11:30:00");
		assertTrue("the same date keeps the skins", marker.exists());

		ContentServer.setSkinDate("2013-05-01 12:30:00");
		assertEquals("2013-05-01 12:30:00", launchAndWaitForSkin("2013-05-01 12:30:00"));
		assertFalse("a newer date replaces the skins", marker.exists());
		// The newer skin must also bring a logo with different bytes.
		assertFalse(java.util.Arrays.equals(first, Files.readAllBytes(logo.toPath())));
	}

	@Test
	public void theCacheAnswersWithinItsAgeAndIsRefetchedWhenForcedOrOld() throws Exception {
		String url = Config.getInterface("intf-counter") + "cache";
		byte[] first = Files.readAllBytes(HttpUtils.downloadWithCache(url, 1, 3600, false).toPath());
		// A second call within the 3600-second age is answered from the cache, so the server is
		// hit only once.
		assertArrayEquals(first, Files.readAllBytes(HttpUtils.downloadWithCache(url, 1, 3600, false).toPath()));
		assertEquals(1, server.hits("cache"));

		// true forces a new fetch despite the age.
		HttpUtils.downloadWithCache(url, 1, 3600, true);
		assertEquals(2, server.hits("cache"));
		// An age of 0 makes the cached copy stale, giving a third fetch.
		HttpUtils.downloadWithCache(url, 1, 0, false);
		assertEquals(3, server.hits("cache"));

		server.stop();
		try {
			HttpUtils.downloadWithCache(url, 1, 0, false);
			fail("a failed download throws");
		} catch (IOException expected) {
		}
		// After the failed fetch, the expired copy from the third fetch is still available and its
		// body contains 3.
		File stale = HttpUtils.getCacheIgnoreExpire(url);
		assertNotNull(stale);
		assertTrue(new String(Files.readAllBytes(stale.toPath()), "UTF-8").contains("3"));
	}
}
