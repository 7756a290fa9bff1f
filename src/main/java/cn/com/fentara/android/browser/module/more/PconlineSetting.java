/*
 * Shows the settings screen and keeps the automatic offline-download switch in the private
 * preferences "setting", under "offline", mirrored into Env.OFFLINE_SETTING. findNetworkStatus
 * copies the stored value, or "close_offline" when none is stored, into Env and returns it.
 * onCreate checks the box from that value. A toggle stores the new value, re-reads it into Env,
 * and when switched on calls OfflineService.startAlarm. The remaining rows each start their own
 * screen through open.
 */
package cn.com.fentara.android.browser.module.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.offline.OfflineService;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_activity);
		findViewById(R.id.more_setting_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		CheckBox offline = (CheckBox) findViewById(R.id.more_setting_offline);
		// Any stored value other than "close_offline" shows the box as checked.
		offline.setChecked(!"close_offline".equals(findNetworkStatus()));
		// The automatic offline download: on, the alarm that wakes OfflineService is set.
		offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The write must come before findNetworkStatus, since that call copies the stored
				// value into Env; swapped, Env would lag one toggle behind.
				preferences().edit().putString(OFFLINE_KEY, isChecked ? "open_offline" : "close_offline").commit();
				findNetworkStatus();
				if (isChecked) {
					OfflineService.startAlarm(PconlineSetting.this);
				}
			}
		});
		open(R.id.more_setting_about, MoreAboutActivity.class);
		open(R.id.more_setting_suggestion, MoreSuggestionActivity.class);
		open(R.id.more_setting_cache, MoreCacheActivity.class);
	}

	private void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PconlineSetting.this, screen));
			}
		});
	}
}
