/*
 * Loads a row image through GalleryAsyncImageLoader and shows it either at once, when the loader
 * returns a bitmap, or later in the callback. The subclass's getImageView picks the view for a
 * URL, and a null view means the bitmap is not set anywhere.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;

/**
 * 列表项持有者：按地址加载图片，加载完成时只更新仍以该地址为tag的图片
 */
public abstract class BaseViewHolder {
	protected Context context;

	public BaseViewHolder(Context context) {
		this.context = context;
	}

	public abstract ImageView getImageView(String path);

	public void loadPhoto(String path, final BaseViewHolder holder, final ProgressBar bar, GalleryAsyncImageLoader loader) {
		Bitmap bitmap = loader.loadBitmap(getClass(), path, new GalleryAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
				ImageView imageView = holder.getImageView(imageUrl);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A null return means the image comes later through the callback, so the optional progress
		// bar is shown until it fires.
		if (bitmap != null) {
			ImageView imageView = holder.getImageView(path);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else if (bar != null) {
			bar.setVisibility(View.VISIBLE);
		}
	}
}
