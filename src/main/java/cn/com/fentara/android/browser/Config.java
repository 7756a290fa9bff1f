/*
 * Loads the app's settings once from the UTF-8 asset config.properties into static state. Keys
 * starting with "intf-" go to the interface map and "ad-" keys to the ad map, which getInterface
 * and getAdId read back. The website number, app id, share-platform keys and device-derived values
 * are pushed into other static holders. initWithoutNetwork must run before any lookup: until then
 * both maps are empty and lookups answer null, and if the file can't be read nothing at all is
 * set.
 */
package cn.com.fentara.android.browser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's settings: interface URLs ("intf-…"), ad slots ("ad-…"), the site and the share
 * platforms ("sns-…"), read from the settings file config.properties in the assets.
 */
public class Config {
	public static final int COUNTER_GALLERY = 1;
	public static final int COUNTER_ARTICLE_SEARCH = 2;

	/**
	 * Replaced by the "website" property; stays 1 when initWithoutNetwork isn't run or the file
	 * fails to load.
	 */
	public static int WEBSITE = 1;
	public static int tabContentHeight;
	public static int backFlag = 0;

	/**
	 * Keyed by the full property name with its prefix, e.g. "intf-auto-brand-list", so lookups
	 * must pass the prefix too.
	 */
	private static final Map<String, String> interfaces = new HashMap<String, String>();
	private static final Map<String, String> ads = new HashMap<String, String>();

	public static synchronized void initWithoutNetwork(Context context) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open("config.properties");
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here leaves both maps empty and every static value below at its default.
			return;
		}
		// A key with neither prefix is skipped here; the prefix test is case-sensitive.
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("intf-")) {
				interfaces.put(key, properties.getProperty(key));
			} else if (key.startsWith("ad-")) {
				ads.put(key, properties.getProperty(key));
			}
		}
		// Both numbers are trimmed before parsing; a value that still isn't a whole number makes
		// parseInt throw out of this method, after the maps are already filled.
		WEBSITE = Integer.parseInt(properties.getProperty("website", "1").trim());
		Env.appID = Integer.parseInt(properties.getProperty("app-id", "5").trim());
		// the share screens' platforms: 1 新浪微博, 2 腾讯微博, 3 QQ空间; 人人网 by its fields
		String[] platforms = { "sina", "tencent", "qzone" };
		// Platform numbers follow array order, so sina is 1, tencent 2 and qzone 3; a missing key
		// or redirect is passed as an empty string.
		for (int i = 0; i < platforms.length; i++) {
			MFSnsConfig.init(properties.getProperty("sns-key-" + platforms[i], ""),
					properties.getProperty("sns-redirect-" + platforms[i], ""), i + 1);
		}
		// Unlike the loop above, these take no default, so a missing key leaves the field null.
		MFSnsConfig.CONSUMER_KEY_RENREN = properties.getProperty("sns-key-renren");
		MFSnsConfig.CONSUMER_SECRET_RENREN = properties.getProperty("sns-secret-renren");
		MFSnsHttpUtil.platformBase = properties.getProperty("sns-base");
		// If the package lookup fails, versionName keeps its prior value and the user agent below
		// is built with it.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Env.versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With versionName "2.1" on Android 4.0 the agent ends in "/2.1 (Android 4.0)".
		Env.userAgent = "Fentara/" + Env.versionName + " (Android " + android.os.Build.VERSION.RELEASE + ")";
		Env.cacheDir = new File(context.getCacheDir(), "http");
		Env.downloadDir = new File(Environment.getExternalStorageDirectory(), "fentara");
	}

	/**
	 * Counts only the "intf-" entries, so it reads 0 after a failed or skipped load.
	 */
	public static int getConfigSize() {
		return interfaces.size();
	}

	public static String getInterface(String key) {
		return interfaces.get(key);
	}

	public static String getAdId(String key) {
		return ads.get(key);
	}
}
