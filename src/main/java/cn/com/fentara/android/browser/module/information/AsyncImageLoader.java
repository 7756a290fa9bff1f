package cn.com.fentara.android.browser.module.information;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images into the HTTP cache off the UI thread and hands them back on it. */
public class AsyncImageLoader {
	private static final int IMAGE_CACHE_SECONDS = 14 * 24 * 3600;
	/** image URL → the cached file */
	public static Map<String, String> imageFileCache = new ConcurrentHashMap<String, String>();
	private static AsyncImageLoader instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable d, String imageUrl);
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/** Fetches the image into the cache and records its file; null when it can't be had. */
	public static File loadImageByUrl(String url) {
		try {
			File file = HttpUtils.downloadWithCache(url, 1, IMAGE_CACHE_SECONDS, false);
			imageFileCache.put(url, file.getAbsolutePath());
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable getDrawableByFile(File file) {
		return file != null && file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
	}

	/** The image when it is cached already; else null, and the callback gets it later. */
	public Drawable loadDrawable(final String url, final ImageCallback callback) {
		String path = url == null ? null : imageFileCache.get(url);
		if (path != null && new File(path).exists()) {
			return getDrawableByFile(new File(path));
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = url == null ? null : getDrawableByFile(loadImageByUrl(url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, url);
					}
				});
			}
		});
		return null;
	}
}
