package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.FileUtils;

import java.io.File;

/** Empties the HTTP cache (Env.cacheDir, where the images are kept too) and the image loaders' records, then closes. */
public class MoreCacheActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_cache_activity);
		new Thread() {
			@Override
			public void run() {
				AsyncImageLoader.imageFileCache.clear();
				GalleryAsyncImageLoader.loadedPhoto.clear();
				File[] files = Env.cacheDir == null ? null : Env.cacheDir.listFiles();
				if (files != null) {
					for (File file : files) {
						FileUtils.delete(file);
					}
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(MoreCacheActivity.this, R.string.more_cache_cleared, Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
