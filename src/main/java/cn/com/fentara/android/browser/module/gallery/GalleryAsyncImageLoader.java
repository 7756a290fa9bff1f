package cn.com.fentara.android.browser.module.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.com.fentara.android.common.utils.HttpUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads photos into the HTTP cache off the UI thread and hands the bitmaps back on it. */
public class GalleryAsyncImageLoader {
	private static final int PHOTO_CACHE_SECONDS = 14 * 24 * 3600;
	/** photo URL → the cached file */
	public static Map<String, String> loadedPhoto = new ConcurrentHashMap<String, String>();
	/** the URLs still loading */
	public static Set<String> tempObjects = Collections.synchronizedSet(new HashSet<String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/** The photo when it is cached already; else null, and the callback (if any) gets it later. */
	public Bitmap loadBitmap(Class<?> owner, final String url, final ImageCallback callback) {
		String path = url == null ? null : loadedPhoto.get(url);
		if (path != null && new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		tempObjects.add(String.valueOf(url));
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = HttpUtils.downloadWithCache(url, 1, PHOTO_CACHE_SECONDS, false);
					loadedPhoto.put(url, file.getAbsolutePath());
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						tempObjects.remove(String.valueOf(url));
						if (callback != null) {
							callback.imageLoaded(result, url);
						}
					}
				});
			}
		});
		return null;
	}

	/** The same for the thumbnail grid. */
	public Bitmap loadWaterfallBitmap(String url, ImageCallback callback) {
		return loadBitmap(GalleryAsyncImageLoader.class, url, callback);
	}
}
