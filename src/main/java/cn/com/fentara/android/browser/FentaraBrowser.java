package cn.com.fentara.android.browser;

import android.app.Activity;
import android.app.Application;

public class FentaraBrowser extends Application {
	private static FentaraBrowser instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** The running application, for the settings that static code keeps. */
	public static FentaraBrowser getInstance() {
		return instance;
	}

	/** Ends the given activity, the app's root screen, and with it the app. */
	public void exit(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}
}
