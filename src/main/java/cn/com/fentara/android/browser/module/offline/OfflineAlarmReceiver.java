package cn.com.fentara.android.browser.module.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The alarm of OfflineService.startAlarm: starts the service for an automatic run. */
public class OfflineAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, OfflineService.class).putExtra("type", OfflineService.AUTO));
	}
}
