/*
 * Runs the splash screen: onCreate applies downloaded skin images to the launcher views and stores
 * the activity in a static field that the static helpers and threads use. The first onResume
 * starts PreloadThread. It does configuration and channel setup and starts separate threads for
 * the version check, the skin update and the forum or brand preload. It then waits until STAY
 * seconds have passed since it began before signalling the main-looper handler. The handler opens
 * the guide screen on a first visit and the main tab screen otherwise, passing the refresh flag on
 * and finishing the launcher.
 */
package cn.com.fentara.android.browser.module.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.AutoApiService;
import cn.com.fentara.android.browser.module.bbs.BbsApiService;
import cn.com.fentara.android.browser.module.guide.GuideGalleryActivity;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.ZipUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = Env.logTagPrefix + LauncherActivity.class.getSimpleName();
	
	private static final int STAY = 2; // 启动时停留秒数
	
	private LinearLayout launcher_background;
	private ImageView app_logo,app_name,app_logo1,app_copyright;
	
	/**
	 * Set by onCreate or by backGroundInitLauncher, whichever ran last, and read by every static
	 * method and by the threads.
	 */
	private static Activity activity;
	private static boolean refresh = false; //回首页刷新
	private boolean preloading = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	    Mofang.enableCrashCollector(this);
		setContentView(R.layout.launcher);
		initViews();
		
		refresh = getIntent().getBooleanExtra("refresh", false);
		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Mofang.onResume(this, "启动界面");
	    if (!preloading) { // 只转一次, 再次onResume时不重新预加载
	        preloading = true;
	        new PreloadThread(handler).start();
	    }
	}

	/**
	 * Bound to the main looper, so navigation runs on the UI thread whichever thread sends the
	 * message; the message content is ignored. When appID is 8 the first-visit check is skipped,
	 * so no visit mark is written on that path.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (Env.appID == 8) {
				forwordActivity(activity, MainTabFrameActivity.class);
			} else if (isFirstVisit() ) {
				forwordActivity(activity, GuideGalleryActivity.class);
			} else {
				forwordActivity(activity, MainTabFrameActivity.class);
			}
		}
	};

	private static class PreloadThread extends Thread {
		private Handler handler;
		
		public PreloadThread() {
		}
		
		public PreloadThread(Handler handler) {
			this.handler = handler;
		}
		
		public void run() {
			long startTime = System.currentTimeMillis();
			try {
				// This setup runs on this thread and counts toward the wait below. The two threads
				// started after it are not awaited. An exception skips the remaining setup, but
				// navigation still follows.
				Config.initWithoutNetwork(activity);
				if (Env.appID == 8) {
					GamesChannelUtils.initClinetChannel(activity);
				} else {
					ChannelUtils.initClinetChannel(activity);
				}
				PconlineSetting.defaultNetworkSetting(); // 获取网络设置信息数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						readLatestVersion();
						downLoadNewSkins();
					}
				}).start();
				
				new Thread() {
					public void run() {
						if (Env.appID != 7) {
							BbsApiService.getInstance(activity).getRootForum();
							if (Config.WEBSITE == 2) {
								// 预加载品牌数据
								AutoApiService.getInstance(activity).getBrandList();
							}
						}
					};
				}.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				while (true) {
					// Polls every 100 ms until more than STAY * 1000 = 2000 ms have passed since
					// startTime. If setup took 2500 ms, the first check breaks at once and no wait
					// is added.
					if (System.currentTimeMillis() - startTime > STAY * 1000) {
						break;
					}
					Thread.sleep(100);
				}
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Null when the thread was started by backGroundInitLauncher through the no-argument
			// constructor.
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage());
			}
		}
	}

	private static void downLoadNewSkins() {
		// 替换皮肤
		SharedPreferences skins = activity.getSharedPreferences("Fentara_skins", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = skins.edit();
		String appVersion = skins.getString("appVersion", "1.0.0");
		// Skins saved under another app version are removed before the check for new ones.
		if (!appVersion.equals(Env.versionName)) {
			cleanSkins();
		}

		File skinFile = null;

		String skinUrl = Config.getInterface("intf-skin-config");
		HttpUtils.HttpMessage httpMessage = new HttpUtils.HttpMessage();
		httpMessage.setUrl(skinUrl);
		httpMessage.setRequestMethod(0);
		try {
			final String responseString = HttpUtils.invoke(httpMessage).getResponseString();
			if (responseString != null && !"".equals(responseString)) {
				JSONObject jsonObject = new JSONObject(responseString);
				// The config holds one object per app version name, with "date" and "patch-uri".
				// With no entry for this version, info is null and the catch below ends the
				// update.
				JSONObject info = jsonObject.optJSONObject(Env.versionName);
				String skinVersion = skins.getString("skinVersion", "2000-01-01 00:00:00");

				// A new skin is downloaded only when the server date is later than the saved
				// skinVersion. A date that does not match the string2Date pattern throws and ends
				// the update.
				if (string2Date(skinVersion).before(
						string2Date(info.optString("date")))) {
					skinFile = new File(activity.getDir("skin",
							Context.MODE_PRIVATE) + File.separator+ "fentara.zip");

					cleanSkins();

					if (info.optString("patch-uri") != null&& !"".equals(info.optString("patch-uri"))) {
						
						// The date, URL and app version are committed only if download and unzip
						// return without throwing, so after an exception the same comparison runs
						// again on the next launch.
						HttpUtils.download(info.optString("patch-uri"), skinFile,false);

						ZipUtils.unZipFolder(skinFile.getAbsolutePath(),
								activity.getDir("skin",
										Context.MODE_PRIVATE).getAbsolutePath());
						// 记录下载皮肤的版本以及地址
						editor.putString("skinVersion", info.optString("date"));
						editor.putString("skinUrl", info.optString("patch-uri"));
						editor.putString("appVersion", Env.versionName);
						editor.commit();
					} else {
						cleanSkins();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 最新版本: its code, APK and notes, which the 更多 screen offers as an update. */
	private static void readLatestVersion() {
		try {
			JSONObject version = new JSONObject(HttpUtils.invokeText(Config.getInterface("intf-app-version")));
			// Missing keys give 0 or an empty string. If the request or the parse fails, the three
			// Env fields keep their earlier values.
			Env.latestVersionCode = version.optInt("versionCode");
			Env.latestVersionApk = version.optString("apk");
			Env.latestVersionRemind = version.optString("remind");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new formatter is made per call, so the calling threads never share one. The pattern has no
	 * zone, so the default time zone applies.
	 */
	@SuppressLint("SimpleDateFormat")
	private static Date string2Date(String dateStr) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.parse(dateStr);
	}

	/**
	 * Deletes every entry of the app-private skin directory, including a downloaded zip left
	 * there.
	 */
	private static void cleanSkins() {
		File skinDr = activity.getDir("skin", Context.MODE_PRIVATE);
		File files[] = skinDr.listFiles();
		for (int i = 0; i < files.length; i++) {
			FileUtils.delete(files[i]);
		}
	}

	private void initViews() {
		launcher_background = (LinearLayout) findViewById(R.id.launcher_background);
		app_logo = (ImageView) this.findViewById(R.id.app_logo);
		app_name = (ImageView) this.findViewById(R.id.app_name);
		app_logo1 = (ImageView) this.findViewById(R.id.app_logo1);
		app_copyright = (ImageView) this.findViewById(R.id.app_copyright);
		
		SkinUtils.setSkin(this, launcher_background, "launcher_background.jpg");
		SkinUtils.setSkin4Src(this, app_logo, "app_logo.png");
		SkinUtils.setSkin4Src(this, app_name, "app_name.png");
		SkinUtils.setSkin4Src(this, app_logo1, "app_logo1.png");
		SkinUtils.setSkin4Src(this, app_copyright, "app_copyright.png");
		
	}

	/**
	 * Finishing the launcher after starting the target keeps it off the back stack; the fade
	 * transition replaces the default animation.
	 */
	private static void forwordActivity(Context from, Class<?> to) {
		Intent intent = new Intent(from, to);
		intent.putExtra("refresh", refresh);
		from.startActivity(intent);

		activity.overridePendingTransition(R.anim.fade, R.anim.hold);// 淡入动画
		activity.finish();
	}

	/**
	 * 验证是否是第一次访问时:首先取出preferences中对应"app_visit"状态的count值,
	 * 若存在,判定为非第一次访问,并返回false, 若不存在,判定为第一次进入
	 */
	private static boolean isFirstVisit() {
		// The mark is written on the first call, so any later call returns false, even within the
		// same launch.
		boolean result = false;
		SharedPreferences preferences = activity.getSharedPreferences("app_visit",Context.MODE_PRIVATE);
		String visitMark = preferences.getString("count", "");

		if (!"".equals(visitMark) && visitMark != null) {
			// 非第一次启动app
			Env.isFirstIntoApp = false;
			result = false;
		} else { // 第一次启动app
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("count", "appEntered");
			editor.commit();
			Env.isFirstIntoApp = true;
			result = true;
		}
		return result;
	}
	
	/**
	 * Lets another activity run the preload: that activity becomes the shared one and is marked as
	 * visited. The handler-less PreloadThread then sets up and waits but never navigates.
	 */
	public static void backGroundInitLauncher(Activity from) {
		activity = from;
		isFirstVisit();//检测是否为第一次访问APP
		new PreloadThread().start(); //预加载一些数据

	}
}
