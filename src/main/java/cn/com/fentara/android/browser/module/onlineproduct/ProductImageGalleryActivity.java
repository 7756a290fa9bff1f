/*
 * Shows a full-screen horizontal gallery of large product images, with a back button and a button
 * that saves the current image to external storage. The URL list comes from
 * ImageListDisplayActivity.getBigPathUrls when the intent's "tag" extra is false; otherwise it is
 * fetched as JSON on a background thread, and each entry's "bigPath" replaces the static
 * productUrlData before MyBaseHandler is told the result. The adapter binds each position by
 * jumping once to the starting index, then drawing the image. It decodes a file already recorded
 * in GalleryAsyncImageLoader.loadedPhoto, caching the bitmap by position, or else requests the
 * image asynchronously; it also prefetches the next URL. Selecting an item updates the static
 * currentPosition, which the save button reads, and recycles cached bitmaps outside a window
 * around the visible items.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader.ImageCallback;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.exception.DataEmptyException;
import cn.com.fentara.android.common.exception.NetConnectException;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.FileUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品大图浏览
 */
public class ProductImageGalleryActivity extends BaseActivity {

	private static final String TAG = ImageListDisplayActivity.class
			.getSimpleName();

	/** 滚动Gallery */
	private Gallery productGallery;

	/** 返回按钮 */
	private ImageButton productGalleryBackButton;

	/** ProgressBar */
	private ProgressBar productGalleryProgressBar;

	/** 错误消息TextView */
	private TextView textViewException;

	/** 保存图片按钮 */
	private ImageView saveImage;
	/** Gallery适配器 */
	private ProductImageAdapter adapter = null;

	/** 大图片列表 */
	protected static List<String> productUrlData = new ArrayList<String>();

	/** 当前选中的position */
	protected static int currentPosition = 0;

	/** 图片异步加载器 */
	private GalleryAsyncImageLoader asyncImageLoader;

	/** 布局填充器 */
	private LayoutInflater mInflater;

	/** 获取所有存放图片名称 */
	private Map<String, String> recoredBitmap = GalleryAsyncImageLoader.loadedPhoto;

	/** 发送给异常Handler的消息 */
	private Message message;

	/** 初始显示的图片位置，-1表示无 */
	private int index = -1;

	/**
	 * These toasts are recreated on every onCreate.
	 */
	public Toast first = null;
	public Toast last = null;

	private Toast toast = null;
	/**
	 * Taken from the intent extra "tag": true fetches the URL list from the network, false takes
	 * it from ImageListDisplayActivity.
	 */
	private boolean tag;
	/**
	 * Built by initJsonUrl from the configured interface plus app-specific query parameters; stays
	 * null when the configuration returns null.
	 */
	private String jsonUrl;
	
	/** 图片集*/
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	
	private FrameLayout bannerLayout;
	private FrameLayout bannerImage;

	/**
	 * Filled by calculateScreenSize before the adapter exists; width and height receive the
	 * display's pixel size and are applied to every item view, so one image spans the screen.
	 */
	private DisplayMetrics dm;
	/** 大图显示的宽高 */
	private int width = 0;
	private int height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_gallery_activity);
		asyncImageLoader = new GalleryAsyncImageLoader();
		mInflater = getLayoutInflater();
		// Lets the window lay out beyond the screen decorations, matching the root layout that
		// initView sizes to the full display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		toast = Toast.makeText(ProductImageGalleryActivity.this,
				getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
		last = Toast.makeText(ProductImageGalleryActivity.this,
				"已经是最后一张了", Toast.LENGTH_SHORT);
		first = Toast.makeText(ProductImageGalleryActivity.this,
				"已经是第一张了", Toast.LENGTH_SHORT);
		

		// initView creates the adapter that initData notifies, so this order is required.
		initView();
		initData();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		productGalleryBackButton = (ImageButton) findViewById(R.id.product_detailgalleryback_button);
		productGallery = (Gallery) findViewById(R.id.product_gallery);
		productGalleryProgressBar = (ProgressBar) findViewById(R.id.product_detailgallery_progress);
		textViewException = (TextView) findViewById(R.id.product_gallery_exceptionText);
		textViewException.setText(R.string.hit_network_failure);
		bannerImage = (FrameLayout) findViewById(R.id.product_gallery_banner_image);
		saveImage = (ImageView) findViewById(R.id.product_iamge_save_image);
		bannerLayout = (FrameLayout) findViewById(R.id.product_gallery_banner_image);
		
		FrameLayout rootLayout = (FrameLayout) findViewById(R.id.product_gallery_id);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(Env.display
				.getWidth(), Env.display.getHeight()));
		LinearLayout bannerPaddingLayout = (LinearLayout) findViewById(R.id.product_gallery_banner_padding);
		// The banner padding is 25 dip, converted to pixels for this screen's density.
		bannerPaddingLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils
						.convertDIP2PX(this, 25)));
		// For app ID 6 the banner is hidden and the page switches to a black background with white
		// error text.
		if (Env.appID == 6) {
			bannerLayout.setVisibility(View.GONE);
			rootLayout.setBackgroundColor(Color.parseColor("#000000"));
			textViewException.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		
		//计算屏幕尺寸
		calculateScreenSize();
		adapter = new ProductImageAdapter(ProductImageGalleryActivity.this);
		// Stays visible until an image is shown or an error is reported.
		productGalleryProgressBar.setVisibility(View.VISIBLE);
		productGallery.setFadingEdgeLength(0);
		productGallery.setAdapter(adapter);
		productGalleryBackButton.setOnClickListener(listener);
		productGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});

		productGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the position the save button reads, then recycles cached bitmaps far from
				// the visible range.
				currentPosition = position;
				releaseBitmap();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		saveImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the last selected position; saveImage resolves the URL to its cached file.
				String url = productUrlData.get(currentPosition);
				saveImage(url);
			}
		});
		
	}

	/**
	 * 返回事件
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle extra = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so -1 appears only when the caller passes it
		// explicitly.
		index = extra.getInt("index");
		tag = extra.getBoolean("tag");
		if (tag) {
			Log.v("ly", "here");
			initJsonUrl();
			statrDownLoad();
		} else {
			productUrlData = ImageListDisplayActivity.getBigPathUrls();
			Log.v("ly", Arrays.deepToString(productUrlData.toArray()));
			// A non-empty list with a start index refreshes the adapter, whose first getView jumps
			// to that index; otherwise message 0 shows the error text. The network branch does not
			// check index.
			if (productUrlData.size() > 0 && index != -1) {
				adapter.notifyDataSetChanged();
			} else {
				message = handlerLoadPohtoException.obtainMessage();
				message.what = 0;
				handlerLoadPohtoException.sendMessage(message);
			}
		}

	}

	/**
	 * 启动线程下载数据
	 */
	private void statrDownLoad() {
		// The request runs off the main thread; every outcome is reported to handdler as a message
		// code.
		new Thread(new Runnable() {
			@Override
			public void run() {

				OnlineApiService.getInstance(ProductImageGalleryActivity.this);
				Message msg = new Message();
				JSONObject dataObj;
				try {
					String result = OnlineApiService.getJSONString(jsonUrl, false);
					dataObj = new JSONObject(result);
					JSONObject imageObj;
					JSONArray dataArray = dataObj.optJSONArray("data");
					if (dataArray != null) {
						// The static list is replaced, once filled, only when the response has a
						// data array; otherwise the previous contents stay.
						List<String> urls = new ArrayList<String>();
						int modelSize = dataArray.length();
						for (int i = 0; i < modelSize; i++) {
							imageObj = dataArray.optJSONObject(i);
							// optString returns an empty string when "bigPath" is missing, so such
							// entries still take a slot in the list.
							String bigPath =  imageObj.optString("bigPath");
							urls.add(bigPath);
						}
						productUrlData = urls;
					}

					// Success is sent even without a data array; handleSuccess then decides from
					// the list size.
					msg.what = MyBaseHandler.DOWNLOAD_SUCCESS;
					handdler.sendMessage(msg);
				} catch (NetConnectException e) {
					handdler.sendEmptyMessage(MyBaseHandler.NETWORK_EXCEPTION);
					e.printStackTrace();
				} catch (DataEmptyException e) {
					handdler.sendEmptyMessage(MyBaseHandler.DOWNLOAD_DATA_EMPTY);
					e.printStackTrace();
				} catch (JSONException e) {
					handdler.sendEmptyMessage(MyBaseHandler.JSON_PARSE_EXCEPTION);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. handleSuccess refreshes the gallery when URLs exist and otherwise
	 * shows the error text.
	 */
	private MyBaseHandler handdler = new MyBaseHandler(this,productGalleryProgressBar) {
		protected void handleSuccess(Message msg) {		
			if (productUrlData.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				message = handlerLoadPohtoException.obtainMessage();
				message.what = 0;
				handlerLoadPohtoException.sendMessage(message);
			}
		};
	};
	
	/**
	 * Only message 0 is handled: it shows the error text and hides the progress bar.
	 */
	Handler handlerLoadPohtoException = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				textViewException.setVisibility(View.VISIBLE);
				productGalleryProgressBar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 计算显示大图的宽高
	 */
	private void calculateScreenSize() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels; // 屏幕宽度（像素）
		height = dm.heightPixels; // 屏幕高度（像素）
	}

	/**
	 * Gallery数据加载的adapter
	 * 
	 */
	private class ProductImageAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Placeholder drawable shown on every item until its real bitmap is set.
		 */
		private Integer defaultProduct = R.drawable.product_detail_gallery_defalut;

		public ProductImageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Prefetch target, recomputed on each getView.
		 */
		String nextUrl = null;

		public int getCount() {
			return productUrlData == null ? 0 : productUrlData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Item views are recycled, and the holder avoids repeated findViewById on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_detail_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.produt_gallery_item_image);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 显示ProgressBar
			productGalleryProgressBar.setVisibility(View.VISIBLE);

			// Reset first, since a recycled view may still show another position's image.
			viewHolder.image.setImageResource(defaultProduct);
			viewHolder.image.setScaleType(ScaleType.FIT_CENTER);// 居中显示
			viewHolder.image.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			// The first bind after data arrives replaces the requested position with the start
			// index, selects it and clears index, so this happens once. For example, index 3 makes
			// that first bound view load URL 3.
			if (index != -1) {
				position = index;
				productGallery.setSelection(position);
				Log.v("ly", "index = " + position);
				index = -1;
			}

			if (productUrlData.size() > 0) {
				String currentUrl = productUrlData.get(position);
				// At the last position the next URL is the current one. With 5 URLs, position 4
				// prefetches URL 4 again and position 2 prefetches URL 3.
				if (position + 1 == productUrlData.size()
						&& productUrlData.size() > 0) {
					nextUrl = productUrlData
							.get(productUrlData.size() - 1);
				} else if (productUrlData.size() > 0) {
					nextUrl = productUrlData.get(position + 1);
				}
				// The null callback only warms the loader for nextUrl; nothing is drawn from it.
				loadPhoto(currentUrl, viewHolder.image, position, saveImage);

				asyncImageLoader.loadBitmap(ProductImageGalleryActivity.class,
						nextUrl, null);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}

	}

	/**
	 * 加载图片：优先使用本地缓存，否则从网络加载
	 * 
	 * @param currentUrl
	 * @param imageView
	 * @param position
	 * @param saveImage
	 */
	private void loadPhoto(String currentUrl, ImageView imageView,
			int position, ImageView saveImage) {

		FileInputStream in = null;
		Bitmap bitmap = null;
		// Local path: the loader has recorded a file for this URL and that file still exists. Any
		// other case fetches the URL asynchronously.
		if (recoredBitmap.containsKey(currentUrl)
				&& new File(recoredBitmap.get(currentUrl)).exists()) {
			textViewException.setVisibility(View.INVISIBLE);
			// bitmaps caches decoded images by gallery position, so revisiting a position skips
			// decoding until releaseBitmap recycles that entry.
			bitmap = bitmaps.get(position);
			if (bitmap!=null) {
				imageView.setImageBitmap(bitmap);
				saveImage.setVisibility(View.VISIBLE);
				textViewException.setVisibility(View.INVISIBLE);
				productGalleryProgressBar.setVisibility(View.INVISIBLE);
			}else {
				// 设置显示图片
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				// inPurgeable lets older Android versions reclaim the pixel memory under pressure.
				options.inPurgeable = true;
				// 解码用的临时缓冲区
				options.inTempStorage = new byte[16 * 1024];

				File file = new File(recoredBitmap.get(currentUrl));
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (in != null) {
					try {
						bitmap = BitmapFactory.decodeFileDescriptor(
								in.getFD(), null, options);
						imageView.setImageBitmap(bitmap);
						saveImage.setVisibility(View.VISIBLE);
						textViewException.setVisibility(View.INVISIBLE);
						productGalleryProgressBar.setVisibility(View.INVISIBLE);
						// Cached under the adapter position, which is the key releaseBitmap uses
						// to free it.
						bitmaps.put(position, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The stream is closed in finally whether or not decoding threw.
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// The recorded file could not be opened, so the error text and placeholder are
					// shown.
					textViewException.setVisibility(View.VISIBLE);
					productGalleryProgressBar.setVisibility(View.INVISIBLE);
					imageView
							.setImageResource(R.drawable.product_detail_gallery_defalut);
				}
			}
		} else {
			asyncImageLoader.loadBitmap(ProductImageGalleryActivity.class,
					currentUrl, new ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String url) {
							// The network-failure toast is cancelled on every result, whether or
							// not a bitmap arrived.
							toast.cancel();
							if (bitmap == null) {
								productGalleryProgressBar.setVisibility(View.INVISIBLE);
								textViewException.setVisibility(View.VISIBLE);
							} else {
								imageView.setImageBitmap(bitmap);
								saveImage.setVisibility(View.VISIBLE);
								textViewException.setVisibility(View.INVISIBLE);
								// The progress bar is hidden only when the loader's shared
								// tempObjects collection is empty.
								if (GalleryAsyncImageLoader.tempObjects.size() == 0) {
									// 隐藏ProgressBar
									productGalleryProgressBar.setVisibility(View.INVISIBLE);
								}
							}
						}
					});
		}

	}

	/**
	 * 释放部分图片
	 */
	private void releaseBitmap() {
		// Recycles cached bitmaps for every position before the first visible one and for the 19
		// positions after the last visible one. With visible positions 5 to 6, positions 0 to 4
		// and 7 to 25 are freed, and 5 and 6 stay cached.
		int firstVisiblePosition = productGallery.getFirstVisiblePosition();
		int lastVisiblePosition = productGallery.getLastVisiblePosition();
		Bitmap bitmap;
		for (int i = 0; i < firstVisiblePosition; i++) {
			bitmap = bitmaps.get(i);
			// The entry is removed before recycling, so loadPhoto never takes a recycled bitmap
			// from the cache.
			bitmaps.remove(i);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		freeBitmapFromIndex(lastVisiblePosition, lastVisiblePosition+20);
	}
	
	private void freeBitmapFromIndex(int firstIndex, int lastIndex) {
		Bitmap bitmap;
		// Both bounds are exclusive: the loop starts after firstIndex and stops before lastIndex.
		for (int i = firstIndex+1; i < lastIndex; i++) {
			bitmap = bitmaps.get(i);
			bitmaps.remove(i);
			if (bitmap != null &&!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 保存图片到SD卡
	 */
	private void saveImage(String currentUrl) {
		// Saving needs mounted external storage; otherwise only the no-SD-card toast appears.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {	 // 判断SDCard是否可用
			try {
				String path = Env.downloadDir.getAbsolutePath();
				Date now = new Date();
				// getYear counts years from 1900 and getMonth from 0, hence the +1900 and +1. Fields
				// are not zero-padded. A second save in the same second gets a "-1" suffix, and so
				// on, so it does not overwrite the first.
				String date = (now.getYear() + 1900) + "-" + (now.getMonth() + 1) + "-"
						+ now.getDate() + "-" + now.getHours() + "-"
						+ now.getMinutes() + "-" + now.getSeconds();

				File target = new File(Env.downloadDir, date + ".jpg");
				// Adds increasing suffixes until the name is free, e.g. name.jpg, then name-1.jpg,
				// then name-2.jpg.
				for (int i = 1; target.exists(); i++) {
					target = new File(Env.downloadDir, date + "-" + i + ".jpg");
				}
				// If this URL was never recorded, get returns null and new File(null) throws
				// NullPointerException, which the catch below turns into the failure toast.
				File file = new File(recoredBitmap.get(currentUrl)); // 获取存放图片的文件名称
				// 判断是存在文件
				if (file != null && file.exists()) {

					// Copies the file the loader already cached rather than downloading the image
					// again.
					FileUtils.copyFile(file, target);
					displayToast("已保存在" + path + "目录下!");
				} else {
					displayToast("保存失败!");
				}
			} catch (IOException e) {
				displayToast("保存失败,网络异常!");
				e.printStackTrace();
			} catch (NullPointerException e) {
				displayToast("保存失败,网络异常!");
				e.printStackTrace();
			}

		} else {
			displayToast("保存失败,SD卡不存在!");
		}

	}

	/**
	 * 显示Toast对象
	 */
	private void displayToast(String messge) {
		// Builds a new toast on each call, unlike the reusable toast fields.
		Toast.makeText(ProductImageGalleryActivity.this, messge,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The first/last toasts are cancelled so they do not stay on screen after this activity
		// leaves the foreground.
		first.cancel();
		last.cancel();
		Mofang.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-查看大图");
	};
	
	/**
	 * 初始化Url地址
	 */
	private void initJsonUrl() {
		// For app IDs other than 5 and 6 the configured URL is used unchanged.
		jsonUrl = Config.getInterface("intf-product-picture-json");
		Bundle extra = getIntent().getExtras();
		// App ID 5 starts a new query with '?' and asks for up to 1000 items of type 1. App ID 6
		// appends with '&' to the configured URL and takes the serial and type IDs from the
		// extras.
		if (Env.appID == 5) {

			String modelId = extra.getString("productId");
			if (jsonUrl != null) {
				jsonUrl += ("?modelId=" + modelId + "&fmt=json&pageSize=1000&typeId=1");
				Log.v(TAG, jsonUrl);
			}
		} else if (Env.appID == 6) {

			String serialId = extra.getString("serialId");
			String typeId = extra.getString("typeId");
			if (jsonUrl != null) {
				jsonUrl += ("&serialGroupId=" + serialId + "&fmt=json&typeId=" + typeId);
				Log.v(TAG, jsonUrl);
			}
		}
	}
}
