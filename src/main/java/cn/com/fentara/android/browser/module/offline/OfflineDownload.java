/*
 * Fills the offline caches. downloading() walks the channel list on the calling thread and, for
 * each channel, fetches the article list, then every listed article's page and image, while
 * notify() keeps a low-importance progress notification current. The static flags are shared with
 * other code: switcher is raised when a run starts, and cancel, set through cancel(), is checked
 * before each channel and each article, so a stop takes effect after the request in progress. The
 * "finish" flag in the "offline" preferences is cleared at the start and set again only when a run
 * ends with no cancel and no exception.
 */
package cn.com.fentara.android.browser.module.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.browser.module.information.HttpLoad.ItemInfor;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the first page of every news channel, its articles' pages and its images, into the HTTP
 * and image caches, under the URLs the news screens read, with a progress notification. At the
 * end "offline" / "finish" tells the news tab to reload from what was saved.
 */
public class OfflineDownload {
	/** true while a download runs */
	public static boolean switcher;
	/** set to stop the running download */
	public static boolean cancel;
	public static NotificationManager downloadNotificationManager;
	public static Notification downloadNotification;

	/** 0 automatic, 1 by hand */
	public int offlineType;
	private final Context context;

	public OfflineDownload(Context context) {
		this.context = context;
	}

	public static void cancel() {
		cancel = true;
	}

	public void downloading() throws Exception {
		switcher = true;
		context.getSharedPreferences("offline", Context.MODE_PRIVATE).edit().putBoolean("finish", false).commit();
		List<Channel> channels = new ArrayList<Channel>();
		// When Env.appID is 8, the channels are the "nav" and "more" news lists from
		// GamesChannelUtils; otherwise ChannelUtils supplies the nav and event channels.
		if (Env.appID == 8) {
			channels.addAll(GamesChannelUtils.getNavChannel("nav", "news"));
			channels.addAll(GamesChannelUtils.getNavChannel("more", "news"));
		} else {
			channels.addAll(ChannelUtils.getNavAndEventChannel(context, 0));
		}
		downloadNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later a notification needs a channel, and notify() builds with the
		// "offline" id, so the channel must exist before the first notify call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			downloadNotificationManager.createNotificationChannel(new NotificationChannel("offline",
					context.getString(R.string.offline_download), NotificationManager.IMPORTANCE_LOW));
		}
		String prefix = Config.getInterface("intf-mrobot-article-list");
		String page = Config.getInterface("intf-article-page");
		try {
			for (int i = 0; i < channels.size() && !cancel; i++) {
				// Progress counts the channels finished before this one: with 5 channels, the
				// third shows 2/5.
				notify(i, channels.size());
				String url = prefix + "/" + channels.get(i).getChannelId();
				// The list URL is cached both bare and with pageNo=1; only the second copy is
				// parsed, for the article ids and images.
				HttpUtils.downloadWithCache(url, 1, 3600, true);
				File file = HttpUtils.downloadWithCache(url + "?pageNo=1", 1, 3600, true);
				for (List<ItemInfor> items : HttpLoad.getItemInforMap(HttpLoad.getJsonStrByFile(file)).values()) {
					for (ItemInfor item : items) {
						// The break leaves only this item loop, but each later item list stops on
						// its first item and the channel loop then ends, so nothing more is
						// fetched.
						if (cancel) {
							break;
						}
						// the page that InformationArticleActivity reads for it
						HttpUtils.downloadWithCache(page + item.getId(), 1, 3600, true);
						if (item.getImage().length() > 0) {
							AsyncImageLoader.loadImageByUrl(item.getImage());
						}
					}
				}
			}
		} finally {
			// Runs even when a download throws, so the progress notification with id 0 is removed
			// on every exit.
			downloadNotificationManager.cancel(0);
		}
		if (!cancel) {
			context.getSharedPreferences("offline", Context.MODE_PRIVATE).edit().putBoolean("finish", true).commit();
		}
	}

	private void notify(int done, int all) {
		downloadNotification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, "offline") : new Notification.Builder(context))
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.offline_download))
				.setContentText(done + "/" + all)
				.setProgress(all, done, false)
				.build();
		downloadNotificationManager.notify(0, downloadNotification);
	}
}
