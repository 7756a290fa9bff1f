package cn.com.fentara.android.common.config;

import android.view.Display;

import java.io.File;

/** The app's environment, filled by Config.initWithoutNetwork and the screens. */
public class Env {
	public static final String logTagPrefix = "fentara.";
	public static int appID = 5;
	public static String versionName = "1.0.0";
	public static String userAgent;
	public static Display display;
	public static File downloadDir;
	/** Where HttpUtils keeps its cached answers. */
	public static File cacheDir;
	public static boolean isFirstIntoApp;
	/** "close_offline" turns the automatic offline download off. */
	public static String OFFLINE_SETTING;
	public static String latestVersionRemind;
	public static String latestVersionApk;
	public static int latestVersionCode;
}
