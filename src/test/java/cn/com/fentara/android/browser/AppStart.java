package cn.com.fentara.android.browser;

import android.app.Activity;
import android.content.Intent;

import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.fentara.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: brings up the content-server stand-in, launches LauncherActivity as the launcher would, twice (a first visit and the next),
 * follows each activity that gets started and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start();
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		for (int run = 1; run <= 2; run++) {
			System.out.println("== start " + run);
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
			while (intent != null) {
				Activity screen = Screens.start(intent);
				System.out.println(screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
				intent = Screens.waitForStart(screen instanceof LauncherActivity ? 10000 : 3000);
			}
		}
	}
}
