/*
 * Process-wide loader for drawable resources. The single instance keeps the application context,
 * so no activity is held, and it caches each drawable by resource id behind a soft reference.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * 加载本地图片资源，已加载的按资源id缓存
 */
public class LocalImageLoader {
	private static LocalImageLoader instance;
	private Context context;
	private SparseArray<SoftReference<Drawable>> imageCache = new SparseArray<SoftReference<Drawable>>();

	public interface ImageCallback {
		void imageLoaded(ImageView imageView, Drawable imageDrawable, int imageResourceId);
	}

	private LocalImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocalImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LocalImageLoader(context);
		}
		return instance;
	}

	public Drawable loadDrawable(int resId, ImageView imageView, ImageCallback callback) {
		SoftReference<Drawable> ref = imageCache.get(resId);
		// A cleared soft reference counts as a miss, so the resource is read again and re-cached.
		Drawable drawable = ref == null ? null : ref.get();
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resId);
			imageCache.put(resId, new SoftReference<Drawable>(drawable));
		}
		// The callback runs synchronously, before the return, with the same drawable.
		if (callback != null) {
			callback.imageLoaded(imageView, drawable, resId);
		}
		return drawable;
	}
}
