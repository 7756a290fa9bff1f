/*
 * Hosts the "more" screen: a skinned title bar, a settings button that opens PconlineSetting, and
 * a WebView for a configured page whose link clicks a custom WebViewClient routes. During onCreate
 * the installed versionCode is compared with Env.latestVersionCode. When it is older and
 * UpdateService is not already running, a dialog offers to start UpdateService to download the new
 * package. Back does not just close this screen: it passes the parent activity to the
 * application's exit. The class also holds a cache-clearing confirmation and a byte-size
 * formatter.
 */
package cn.com.fentara.android.browser.module.more;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.UpdateService;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.StringUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreMainActivity extends BaseActivity {

	private WebView morePage;
	private FrameLayout more_top_bg;
	private ImageView moremain_title_left;
	private ImageView moremain_title_center;
	private ImageView moremain_title_right;
	private LinearLayout moreMain_setting;
	public List<String> clickIds = null;

	/**
	 * The dialog text is Env.latestVersionRemind passed through StringUtils.replaceBr. Confirming
	 * hands UpdateService this app's icon, title, notification layout and view ids, so the service
	 * can build its progress notification, plus the download URL and the target versionCode.
	 * Cancel only closes the dialog.
	 */
	private void checkVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件升级")
				.setMessage(StringUtils.replaceBr(Env.latestVersionRemind))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MoreMainActivity.this,
								UpdateService.class);
						intent.putExtra("iconID", R.drawable.icon);
						intent.putExtra("titleID", R.string.app_name);
						intent.putExtra("layoutID", R.layout.update_notification);
						intent.putExtra("textViewID",
								R.id.update_notification_progresstext);
						intent.putExtra("blockViewID",
								R.id.update_notification_progressblock);
						intent.putExtra("processbarViewID",
								R.id.update_notification_progressbar);
						intent.putExtra("downloadUrl", Env.latestVersionApk);
						intent.putExtra("versionCode", Env.latestVersionCode);
						startService(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the value of the first query parameter, whatever its name. "a?pkg=x.y&v=2" and
	 * "a?pkg=x.y" both give "x.y". If there is no "?", what follows the first "=" is taken (the
	 * whole URL when there is none).
	 */
	private String getApkPackage(String url) {
		String urlBegin = null;
		String urlMiddle = null;
		if (url.indexOf("&") == -1) {// 没有多个参数的情况
			urlBegin = url.substring(url.indexOf("?") + 1);
			urlMiddle = urlBegin.substring(urlBegin.indexOf("=") + 1);
		} else {// 有两个参数的情况
			urlBegin = url.substring(url.indexOf("?") + 1, url.indexOf("&"));
			urlMiddle = urlBegin.substring(urlBegin.indexOf("=") + 1);
		}
		return urlMiddle;
	}

	// 判断包名是否为当前应用的包名
	private boolean isCurrentAppPackage(String packageName) {
		// Stays false if the lookup of this app's own package throws NameNotFoundException.
		boolean result = false;
		try {
			String currentPackageName = getPackageManager().getPackageInfo(
					getPackageName(), 0).packageName;
			if (packageName.equals(currentPackageName)) {
				result = true;
			} else {
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 根据包名 判断该应用是否存在于手机中
	private boolean isExistApp(String packageName) {
		// Collects the name of every package the manager returns, including, with
		// GET_UNINSTALLED_PACKAGES, packages that were removed but kept their data, then checks
		// the name by a linear contains.
		List<PackageInfo> appList = getPackageManager().getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		List<String> packageNameList = new ArrayList<String>();
		for (PackageInfo pi : appList) {
			packageNameList.add(pi.packageName);
		}

		return packageNameList.contains(packageName);
	}

	// 直接根据应用包名启动应用
	private void startApp(String packageName) {
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager
				.getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage gives null for a package with no launchable activity, in which
		// case the click does nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Nothing is cleared here: only pressing the positive button opens MoreCacheActivity.
	 */
	public void clearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("清除缓存").setMessage("您确定清除所有的缓存吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MoreMainActivity.this,
								MoreCacheActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sizes up to 1,024,000 bytes show as whole K, truncated, so 1,024,000 gives "1000K". Larger
	 * sizes show in units of 1,048,576 bytes with one decimal, so 1,572,864 gives "1.5M" and
	 * 1,024,001 gives "1.0M".
	 */
	public String getCacheSizeString(long size) {
		if (size <= 1024000) {
			return size / 1024 + "K";
		} else {
			return (new DecimalFormat("0.0")).format((double) size
					/ 1048576)
					+ "M";
		}
	}

	/**
	 * Looks at no more than 100 running services and matches on both this package name and
	 * UpdateService's class name. A download that is already running therefore suppresses a second
	 * upgrade prompt.
	 */
	public boolean isUpdateServiceRunning() {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		for (int i = 0; i < serviceList.size(); i++) {
			ComponentName serviceName = serviceList.get(i).service;
			if (serviceName.getPackageName()
					.equals(getPackageName())
					&& serviceName.getClassName()
							.equals(UpdateService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Hands the parent activity to FentaraBrowser.exit instead of finishing only this screen.
	 */
	@Override
	public void onBackPressed() {
		((FentaraBrowser) getApplication()).exit(this.getParent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, because they read views from
		// it.
		setContentView(R.layout.more_main_activity);
		// 获取布局文件中的控件
		more_top_bg = (FrameLayout) findViewById(R.id.more_top_bg);
		moremain_title_left = (ImageView) findViewById(R.id.moremain_title_left);
		moremain_title_center = (ImageView) findViewById(R.id.moremain_title_center);
		moremain_title_right = (ImageView) findViewById(R.id.moremain_title_right);
		moreMain_setting = (LinearLayout) findViewById(R.id.moreMain_setting);
		// 设置换肤皮肤
		SkinUtils.setSkin(this, more_top_bg, "moremain_bg.png");
		SkinUtils.setSkin4Src(this, moremain_title_left,
				"moremain_title_left.png");
		SkinUtils.setSkin4Src(this, moremain_title_center,
				"moremain_title_center.png");
		SkinUtils.setSkin4Src(this, moremain_title_right,
				"moremain_title_right.png");
		SkinUtils.setSkin(this, moreMain_setting, "moremain_title_right_bg.png");

		moreMain_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreMainActivity.this,
						PconlineSetting.class);
				startActivity(intent);
			}
		});

		morePage = (WebView) findViewById(R.id.more_main_page);
		WebSettings ws = morePage.getSettings();
		ws.setUserAgentString(Env.userAgent);
		// Wide viewport and overview mode open the page zoomed out to fit the screen width, and
		// the built-in zoom controls let the user zoom back in.
		ws.setBuiltInZoomControls(true);

		ws.setJavaScriptEnabled(true);

		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		morePage.loadUrl(Config.getInterface("intf-more-page"));
		morePage.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Links are tried in this order: app URIs; then "brower=inner", matched
		// case-insensitively, which loads in place; then "pkg" links to an installed app, which
		// launch it unless it is this app (then nothing happens); everything else goes to
		// ACTION_VIEW, which does nothing when no app takes it. A "pkg" link to an app that is not
		// installed falls through to ACTION_VIEW.
		// Returning true keeps the WebView from loading on its own.
		morePage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every intercepted URL is logged at verbose level before routing.
				Log.v("MoreMainActivity", url);
				if (URIUtils.hasURI(url)) {
					URIUtils.gotoURI(url, MoreMainActivity.this);
				} else if (url.toLowerCase().indexOf("brower=inner") > -1) {
					view.loadUrl(url);
				} else if (url.indexOf("pkg") != -1
						&& isExistApp(getApkPackage(url))) {
					// getApkPackage is run again on the same URL and gives the same name each
					// time, so the check and the launch use one package name.
					if (!isCurrentAppPackage(getApkPackage(url))) {
						startApp(getApkPackage(url));
					}
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		// 有新版本时提示升级
		try {
			// Because of &&, the running-service scan happens only when a newer version exists. If
			// the app's own package info can't be found, no prompt is shown.
			if (Env.latestVersionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
					&& !isUpdateServiceRunning()) {
				checkVersion();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label given here names this screen to Mofang. MoreAboutActivity passes its own
		// label.
		Mofang.onResume(this, "更多-应用推荐");
	}
}
