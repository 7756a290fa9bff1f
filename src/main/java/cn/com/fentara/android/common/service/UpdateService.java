/*
 * Downloads an update APK in the background and shows its progress in a custom notification.
 * onStartCommand hands the intent to a worker thread; download reads all its settings from the
 * extras, streams the file into the cache and refreshes one notification as the percentage
 * changes. On success the notification opens the installer through the nested ApkProvider, which
 * serves files by name from that cache folder.
 */
package cn.com.fentara.android.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from "downloadUrl", showing its progress in a notification built
 * from the layout and view ids it is given; when done, the notification opens the installer.
 */
public class UpdateService extends Service {
	static final String APK_TYPE = "application/vnd.android.package-archive";
	private static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL = "update";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_NOT_STICKY keeps a download killed with the process from being redelivered; a null
		// intent starts nothing.
		if (intent != null) {
			new Thread() {
				@Override
				public void run() {
					download(intent);
					// Runs once download returns, whether it succeeded or failed.
					stopSelf();
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private void download(Intent intent) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android 8 and later a notification needs its channel to exist first; the
			// channel's name reuses the title string.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(intent.getIntExtra("titleID", 0)),
					NotificationManager.IMPORTANCE_LOW));
		}
		int textViewID = intent.getIntExtra("textViewID", 0);
		int processbarViewID = intent.getIntExtra("processbarViewID", 0);
		RemoteViews views = new RemoteViews(getPackageName(), intent.getIntExtra("layoutID", 0));
		Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL)
				: new Notification.Builder(this)).setSmallIcon(intent.getIntExtra("iconID", 0))
				.setContentTitle(getString(intent.getIntExtra("titleID", 0))).setContent(views).setOngoing(true);
		String text = getString(R.string.update_downloading);
		// The version code goes into the name: versionCode 42 gives update42.apk under the cache's
		// update folder, which ApkProvider reads.
		File apk = apkFile(this, "update" + intent.getIntExtra("versionCode", 0) + ".apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("downloadUrl"))
					.openConnection();
			// getContentLength is -1 when the server sends no length; percent then stays at 0 for
			// the whole download.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			apk.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			// Starting at -1 makes the first chunk always post. After that the notification is
			// rebuilt only when the whole percent changes: 3 MB of 10 MB posts 30 once, not once
			// per 8 KB buffer.
			int shown = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != shown) {
					shown = percent;
					views.setTextViewText(textViewID, text + " " + percent + "%");
					views.setProgressBar(processbarViewID, 100, percent, false);
					manager.notify(NOTIFICATION_ID, builder.build());
				}
			}
			out.close();
			in.close();
			connection.disconnect();
			// The installer gets a content URI on this package's .update authority, which
			// ApkProvider serves, with read permission granted.
			Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.parse("content://" + getPackageName() + ".update/" + apk.getName()), APK_TYPE)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_IMMUTABLE));
			text = getString(R.string.update_done);
		} catch (Exception e) {
			e.printStackTrace();
			text = getString(R.string.update_failed);
		}
		// Runs after success and failure alike: it hides the block view, shows the final text and
		// replaces the progress notification under the same id with one the user can dismiss.
		views.setViewVisibility(intent.getIntExtra("blockViewID", 0), View.GONE);
		views.setTextViewText(textViewID, text);
		manager.notify(NOTIFICATION_ID, builder.setOngoing(false).setAutoCancel(true).build());
	}

	static File apkFile(Context context, String name) {
		return new File(new File(context.getCacheDir(), "update"), name);
	}

	/** Hands the downloaded APK to the installer (content://<package>.update/<name>). */
	public static class ApkProvider extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only the last path segment is used, so every URI resolves to a file directly inside
			// the update folder; a missing file throws FileNotFoundException.
			return ParcelFileDescriptor.open(apkFile(getContext(), new File(uri.getPath()).getName()),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return APK_TYPE;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries, inserts, deletes and updates are not supported and change nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
