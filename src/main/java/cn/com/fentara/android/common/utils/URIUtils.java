/*
 * Routes the app's own links to its screens. hasURI and gotoURI share route(), which first checks
 * the scheme against the app's string resource and then looks the host up in ROUTES. gotoURI
 * starts the matching screen by class name and passes it the link's last path segment. For
 * example, <schema>://brand/42 starts ProductListViewActivity with the extra brandId set to "42".
 * A link with another scheme or an unknown host does nothing.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;

/** Routes the app's own links, <fentara_app_schema>://<host>/<id>, to the screens that show them. */
public class URIUtils {
	/**
	 * Joined with each package-relative name in ROUTES to give the fully qualified class name that
	 * setClassName needs.
	 */
	private static final String MODULE = "cn.com.fentara.android.browser.module.";
	/** host, screen, and the extra under which that screen reads the id */
	private static final String[][] ROUTES = {
			{ "album-photo", MODULE + "gallery.GalleryPhotoShowActivity", "id" },
			{ "product-detail", MODULE + "onlineproduct.OnlineProductDetailMainActivity", "id" },
			{ "serial", MODULE + "autoproduct.CarSeriesTerminalMainActivity", "id" },
			{ "model", MODULE + "autoproduct.CarTypeActivity", "id" },
			{ "bbs-topics", MODULE + "bbs.BbsTopicListActivity", "id" },
			{ "brand", MODULE + "onlineproduct.ProductListViewActivity", "brandId" } };

	public static boolean hasURI(String url) {
		return route(url) != null;
	}

	public static void gotoURI(String url, Context context) {
		String[] route = route(url);
		if (route == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent().setClassName(context, route[1]);
		intent.putExtra(route[2], uri.getLastPathSegment());
		// Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
		// not an Activity, such as the application.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String[] route(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		// The scheme is read from the FentaraBrowser instance, so that instance must exist before
		// any link is checked.
		if (!FentaraBrowser.getInstance().getString(R.string.fentara_app_schema).equals(uri.getScheme())) {
			return null;
		}
		for (String[] route : ROUTES) {
			// Hosts are compared case-sensitively and the first match wins.
			if (route[0].equals(uri.getHost())) {
				return route;
			}
		}
		return null;
	}
}
