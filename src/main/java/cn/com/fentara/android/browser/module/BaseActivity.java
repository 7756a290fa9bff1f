/*
 * Base activity that loads the app config if none is loaded yet, stores the display and tab
 * content height in shared static fields, and reports a notification click once per new message
 * id. When the activity comes back from being stopped, it shows a full-screen ad.
 */
package cn.com.fentara.android.browser.module;

import android.app.Activity;
import android.os.Bundle;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.PreferencesUtils;

public class BaseActivity extends Activity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//初始化
		if(Config.getConfigSize() < 1){
		    // This runs only when no config is loaded yet, so activities created later keep the
		    // config already in place.
		    Config.initWithoutNetwork(this);
		}
		
		//全局display
		Env.display = this.getWindowManager().getDefaultDisplay();
		//全局tabContent高度
        Config.tabContentHeight = DisplayUtils.convertPX2DIP(this, Env.display.getHeight())-25-50;
        
        //通知统计
        String msgId = PreferencesUtils.getPreference(getApplicationContext(), "push_msgId", "msgId", "");
        // This is null on a launch that carries no notification extra, and the check below skips
        // that case.
        String newMsgId = getIntent().getStringExtra("notification");
        // The stored id defaults to an empty string, so equals is never called on null, and
        // reopening with the same id is not reported again.
        if(!msgId.equals(newMsgId) && newMsgId != null && newMsgId.trim().length() > 0){
            Mofang.onNotificationClick(this, newMsgId);
            // Saving the id makes the next onCreate that carries the same extra skip the report.
            PreferencesUtils.setPreferences(getApplicationContext(), "push_msgId", "msgId", newMsgId);
        }
        
	}
	
	
	//从后台返回时显示插屏
	@Override
	public void onRestart() {
		// This runs only after the activity was stopped, so the ad shows on return and not on
		// first launch.
		super.onRestart();
		
		//显示插屏
		AdUtils.showFullScreenAd(this, Config.getAdId("ad-reopen"));
		
	}
	
}
