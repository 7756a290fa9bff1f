/*
 * Shows a three-column grid of product thumbnails. onCreate builds the JSON URL from a Config
 * interface plus intent extras chosen by Env.appID, sets up the views, then asks OnlineApiService
 * to download the JSON and post the outcome to MyHandler. On success the handler has the service
 * parse the JSON and takes its SparseArray of ImgUrls. It then copies every big-image path into
 * the static bigPathUrls list, read through getBigPathUrls, and refreshes the adapter. Tapping a
 * cell opens ProductImageGalleryActivity with the tapped position as "index".
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageListDisplayActivity extends BaseActivity {

	private static final String TAG = ImageListDisplayActivity.class
			.getSimpleName();

	/**
	 * 关于网络通信服务对象
	 */
	private OnlineApiService service;

	/**
	 * 显示加载数据是否完全的进度条
	 */
	private ProgressBar progsBar;

	/**
	 * 表示图片的JSON网络地址
	 */
	private String jsonUrl;

	private String typeName;

	private GridView grid;

	private Context context;

	private GalleryAsyncImageLoader asyncImageLoader;

	/**
	 * Created by downImgUrls.
	 */
	private MyBaseHandler mHandler;

	public static class ImgUrls {
		/**
		 * 小图
		 */
		private String smallPath;
		private String bigPath;

		public String getSmallPath() {
			return smallPath;
		}

		public void setSmallPath(String smallPath) {
			this.smallPath = smallPath;
		}

		public String getBigPath() {
			return bigPath;
		}

		public void setBigPath(String bigPath) {
			this.bigPath = bigPath;
		}

	}

	/**
	 * 保存大图Url链接集合的静态集合
	 */
	private static List<String> bigPathUrls = new ArrayList<String>();

	/**
	 * 初始化JSON地址和界面，然后下载图片列表。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the adapter, the handler and getDisplayWidth can use it.
		this.context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_display_activity);
		asyncImageLoader = new GalleryAsyncImageLoader();
		// The order matters: initJsonUrl sets typeName, which initView shows as the title.
		// initView creates progsBar and the adapter, and both must exist before downImgUrls builds
		// the handler and any success message arrives.
		initJsonUrl();
		initView();
		downImgUrls();
	}

	/**
	 * 通过网络下载JSON，同时将数据保存在 SparseArray<ImgUrls> 集合中
	 */
	private void downImgUrls() {
		service = OnlineApiService.getInstance(this);
		// The handler's constructor makes progsBar visible if it is hidden, and handleMessage
		// hides it again after any result.
		mHandler = new MyHandler(context, progsBar);
		service.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
	}

	/**
	 * 保存图片链接网址。
	 */
	private SparseArray<ImgUrls> imgUrlsMap;
	private FrameLayout bannerLayout;
	private Button rightBtn;
	private TextView tittle;

	/**
	 * 处理下载JSON成功时要显示的代码
	 * 
	 */
	private class MyHandler extends MyBaseHandler {

		public MyHandler(Context context, ProgressBar showView) {
			super(context, showView);
		}

		@Override
		protected void handleSuccess(Message msg) {
			/**
			 * JSON对象
			 */
			JSONObject jsonObject = ((OnlineApiService.MyJSONObject) msg.getData().get(
					"jsonObject")).getObj();

			service.handleImgListJSON(jsonObject);
			/**
			 * 保存JSON数据的SparseArray<ImgUrls>集合
			 */
			imgUrlsMap = service.getImgUrlsMap();
			// Fill bigPathUrls before the grid refreshes, so its order matches the grid positions
			// a tap will pass on.
			putBigPathUrlsToList();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * key selects which path a cell shows: "smallPath" gives the thumbnail and any other value
	 * gives the big image. Only "smallPath" is used here.
	 */
	class ImageAdapter extends BaseAdapter {

		private Drawable background;
		private Drawable defaultImg;

		/**
		 * 图片的内边距（px）
		 */
		private int paddingSize;
		private String key;

		public ImageAdapter(String key) {
			background = context.getResources().getDrawable(
					R.drawable.picture_list_no_image_bg);
			defaultImg = context.getResources().getDrawable(
					R.drawable.app_thumb_default_80_60);

			// 使用转换工具类完成dip-->px
			paddingSize = DisplayUtils.convertDIP2PX(context, 6);

			this.key = key;
		}


		/**
		 * SparseArray.get looks up by key, so entries are expected under keys 0..size-1, matching
		 * grid positions. Before any data arrives it returns "", which getView treats as nothing
		 * to load.
		 */
		private String getPath(int position) {

			if (imgUrlsMap != null) {
				return key.equals("smallPath") ? imgUrlsMap.get(position)
						.getSmallPath() : imgUrlsMap.get(position).getBigPath();
			} else {
				return "";
			}
		}

		public int getCount() {
			return imgUrlsMap == null ? 0 : imgUrlsMap.size();
		}

		/**
		 * Without data it returns the position as text, e.g. "3" for position 3.
		 */
		public Object getItem(int position) {
			return imgUrlsMap == null ? ""
					+ position
					: getPath(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only for "smallPath" is the image sized to a square of getGridViewImgWidth, padded, and
		 * given a progress bar; otherwise progsBar stays null.
		 */
		class ViewHolder extends BaseViewHolder {

			ProgressBar progsBar;
			ImageView imageView;

			public ViewHolder(View convertVew, Context context) {
				super(context);
				imageView = (ImageView) convertVew
						.findViewById(R.id.gallery_gridphotoshow_image_item);
				if (key.equals("smallPath")) {
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							getGridViewImgWidth(), getGridViewImgWidth()));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setPadding(paddingSize, paddingSize, paddingSize,
							paddingSize);
					progsBar = (ProgressBar) convertVew
							.findViewById(R.id.online_product_list_loadprogress);
				}
				imageView.setImageResource(R.drawable.app_thumb_default_80_60);
			}

			/**
			 * findViewWithTag checks the view itself first, so this returns imageView only while
			 * it is still tagged with path, and null once the recycled cell has moved on to
			 * another image.
			 */
			public ImageView getImageView(String path) {
				return (ImageView) imageView.findViewWithTag(path);
			}
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gallery_gridphotoshow_item, null);

				holder = new ViewHolder(convertView, context);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 避免图片显示错位。
			String photoPath = this.getPath(position);
			// The tag ties a recycled cell to the image it wants now. The reset to the default
			// drawable keeps the previous image from showing while the new one loads.
			holder.imageView.setTag(photoPath);
			holder.imageView.setBackgroundDrawable(background);
			holder.imageView.setImageDrawable(defaultImg);
			
			// Null or empty paths, including the pre-data "" from getPath, leave the default
			// image.
			if (photoPath != null && !photoPath.equals("")) {
				holder.loadPhoto(photoPath, holder,
						holder.progsBar, asyncImageLoader);
			}

			return convertView;
		}
	}

	/**
	 * Screen width over three, minus 2 px; e.g. 720 px gives 720/3-2 = 238 px.
	 */
	private int getGridViewImgWidth() {
		int num = 3; // 每行显示的个数
		int imgWidth = 0;

		int width = getDisplayWidth();
		imgWidth = width / num - 2;

		return imgWidth;
	}

	private int getDisplayWidth() {
		return ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	@Override
	protected void onDestroy() {
		if (imgUrlsMap != null){
			imgUrlsMap.clear();
		}
		// The service map is static and outlives this activity, so it is cleared here as well.
		OnlineApiService.imgUrlsMap.clear();
		super.onDestroy();
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		bannerLayout = (FrameLayout) findViewById(R.id.app_banner_background);
		tittle = (TextView)findViewById(R.id.app_banner_title);
		rightBtn = (Button)findViewById(R.id.app_banner_right_button);
		rightBtn.setVisibility(View.GONE);
		
		// appID 5 hides the banner, 6 shows it with typeName as the title, and any other value
		// keeps the layout's default.
		if (Env.appID == 5) {
			bannerLayout.setVisibility(View.GONE);
		} else if (Env.appID == 6) {
			tittle.setText(typeName);
			bannerLayout.setVisibility(View.VISIBLE);			
		}
		
		grid = (GridView) findViewById(R.id.image_list_display_gridView);
		// The column width equals the thumbnail width, so three cells fit a row.
		grid.setColumnWidth(getGridViewImgWidth());
		adapter = new ImageAdapter("smallPath");
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						ProductImageGalleryActivity.class);

				// Only the index is passed; the big-image URLs are exposed through getBigPathUrls
				// in the same order as the grid.
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		progsBar = (ProgressBar) findViewById(R.id.online_product_image_list_loadprogress);
		progsBar.setVisibility(View.VISIBLE);

		
	}

	private ImageAdapter adapter;

	/**
	 * 初始化Json网址
	 */
	private void initJsonUrl() {
		// For appID 5 the query starts with "?", e.g. productId "12" gives
		// base+"?modelId=12&fmt=json&pageSize=1000&typeId=1". For appID 6 it continues with "&"
		// using serialId and typeId and also stores typeName. A null base stays null, and other
		// appIDs keep the base unchanged.
		jsonUrl = Config.getInterface("intf-product-picture-json");
		// 获得bundle对象
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (Env.appID == 5) {
			// 获得车型ID
			String productId = bundle.getString("productId");
			if (jsonUrl != null) {
				jsonUrl = jsonUrl + "?modelId=" + productId
						+ "&fmt=json&pageSize=1000&typeId=1";
				Log.v(TAG, jsonUrl);
			}
		} else if (Env.appID == 6) {
			String serialId = bundle.getString("serialId");
			String typeId = bundle.getString("typeId");
			typeName = bundle.getString("typeName");
			if (jsonUrl != null) {
				jsonUrl = jsonUrl + "&serialGroupId=" + serialId
						+ "&fmt=json&typeId="+typeId;
				Log.v(TAG, jsonUrl);
			}
		}

	}

	/**
	 * 把“保存大图”的图片链接网址存放在集合里
	 */
	private void putBigPathUrlsToList() {

		if (imgUrlsMap != null) {
			int size = imgUrlsMap.size();
			// The list is static and shared across instances, so it is emptied before refilling
			// and holds only the latest result.
			if (bigPathUrls.size() > 0) {
				bigPathUrls.clear();
			}
			for (int i = 0; i < size; i++) {
				bigPathUrls.add(imgUrlsMap.get(i).getBigPath());
			}
		}

	}

	/**
	 * 外部调用获取“保存大图”的图片链接网址集合
	 * 
	 * @return
	 */
	static List<String> getBigPathUrls() {
		// Returns the live static list, not a copy.
		return bigPathUrls;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with Mofang.onResume, which also passes this page's label.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-图片列表展示");
	}

}
