package cn.com.fentara.android.browser.module.more;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;

/** The settings screen; its statics keep the network setting that the app reads. */
public class PconlineSetting extends BaseActivity {
	static final String PREFERENCES = "setting";
	static final String OFFLINE_KEY = "offline";

	/** Reads the stored setting into Env, taking the default when none is stored. */
	public static void defaultNetworkSetting() {
		findNetworkStatus();
	}

	public static String findNetworkStatus() {
		Env.OFFLINE_SETTING = preferences().getString(OFFLINE_KEY, "close_offline");
		return Env.OFFLINE_SETTING;
	}

	static SharedPreferences preferences() {
		return FentaraBrowser.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
