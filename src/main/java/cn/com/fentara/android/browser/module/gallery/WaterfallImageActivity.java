/*
 * Shows gallery thumbnails in three equal-width columns. A background thread downloads a cached
 * JSON list from jsonUrl, parses each photo entry into an Image, and posts a status code to
 * myMessageHandler. On success, the handler starts an asynchronous bitmap load for every entry on
 * the UI thread. Each loaded bitmap's ImageView goes into a column chosen by controlImageLocation:
 * entries 0, 1 and 2 go to left, center and right, and later ones go to the column whose stored
 * bitmaps add up to the least height. The column layouts, bitmap lists and ImageView list are
 * static, so clearBitmapAndView can empty them from outside, and tapping a thumbnail writes its
 * sequence number into GalleryPhotoShowActivity before calling onBackPressed.
 */
package cn.com.fentara.android.browser.module.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.HttpUtils;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明:  图库瀑布流
 * */
public class WaterfallImageActivity extends BaseActivity {
	
	/**
	 * The three lists mirror the bitmaps placed in each column and are the only input to the
	 * height balancing; being static they outlive this activity until clearBitmapAndView empties
	 * them.
	 */
	public static ArrayList<Bitmap> bitmaps1 = new ArrayList<Bitmap>(); //左一图片存储仓库 bitmap1
	public static ArrayList<Bitmap> bitmaps2 = new ArrayList<Bitmap>(); //左二图片存储仓库 bitmap2
	public static ArrayList<Bitmap> bitmaps3 = new ArrayList<Bitmap>(); //左三图片存储仓库 bitmap3

	/**
	 * Every ImageView placed in a column is recorded here, so controlImageLocation can skip a view
	 * handed to it again; onCreate replaces it with a new list.
	 */
	public static ArrayList<ImageView> imageViews = null;  //已加入布局的ImageView

	public static LinearLayout linearLayoutLeft; //左一布局
	public static LinearLayout linearLayoutCenter; //左二布局
	public static LinearLayout linearLayoutRight; //左三布局

	public static String jsonUrl; // json文件的url

	
	/**
	 * Return codes of getLeastHeight; 0 means no single shortest column was picked, which sends
	 * controlImageLocation to the round-robin fallback through nextColumn.
	 */
	private int ALL_HEIGHT_EQUAL_MARK = 0;
	private int LEAST_LEFT_HEIGHT_MARK = 1;
	private int LEAST_CENTER_HEIGHT_MARK = 2;
	private int LEAST_RIGHT_HEIGHT_MARK = 3;
	
	private int waterfallWidth;
	private int nextColumn; // 计数器，布局序号循环为0,1,2
	private List<Image> imagesInfo = null; // 此集合中存放的仅仅是Image对象，即一个图片对应一个对象
	private GalleryAsyncImageLoader asyncImageLoader = new GalleryAsyncImageLoader(); // 用于图片的加载
	private ImageButton backButton; // 返回按钮
	/**
	 * Pixel height of the spacer put under each image; calculateImageHeight counts it plus one
	 * more pixel per image.
	 */
	private final int bottom = 5;
	private Display display = null;
	/**
	 * Incremented once per created ImageView and used as its view id, so ids follow the order of
	 * imagesInfo from 0; the click listener passes that id on as the selected position.
	 */
	private int index = 0; // ImageView对象要求加入一个唯一标示
	private ArrayList<Integer> imageHeight = new ArrayList<Integer>();

	/**
	 * 方法说明: 生命周期方法 参数|变量说明:@param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_waterfall_activity);
		
		imageViews = new ArrayList<ImageView>();
		// Copies the URL chosen on the gallery screen before HandleJson reads it on the background
		// thread.
		jsonUrl = GalleryPhotoShowActivity.jsonUrl;
		display = this.getWindowManager().getDefaultDisplay();
		// Each column takes a third of the screen width; e.g. a 720-pixel display gives 240, and
		// the lines below add 480, 320, 240 and 160 to imageHeight.
		waterfallWidth = display.getWidth() / 3;
		imageHeight.add(waterfallWidth * 2);
		imageHeight.add(waterfallWidth * 4 / 3);
		imageHeight.add(waterfallWidth);
		imageHeight.add(waterfallWidth * 2 / 3);

		backButton = (ImageButton) findViewById(R.id.back_photo); // 返回按钮响应事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// initView starts the background download, so the back button and column widths are set up
		// before any result can arrive.
		initView();
	}

	/**
	 * 方法说明: 生命周期方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * 方法说明: 生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "图库-图片列表");
	}

	/**
	 * 方法说明: 对三个小列表进行初始化
	 */
	private void initView() {

		linearLayoutLeft = (LinearLayout) findViewById(R.id.waterfall_layout1);
		linearLayoutCenter = (LinearLayout) findViewById(R.id.waterfall_layout2);
		linearLayoutRight = (LinearLayout) findViewById(R.id.waterfall_layout3);

		// Each column's width is forced to waterfallWidth so the three fill the screen side by
		// side.
		ViewGroup.LayoutParams layoutParams = linearLayoutLeft
				.getLayoutParams();
		layoutParams.width = waterfallWidth;
		linearLayoutLeft.setLayoutParams(layoutParams);

		layoutParams = linearLayoutCenter.getLayoutParams();
		layoutParams.width = waterfallWidth;
		linearLayoutCenter.setLayoutParams(layoutParams);

		layoutParams = linearLayoutRight.getLayoutParams();
		layoutParams.width = waterfallWidth;
		linearLayoutRight.setLayoutParams(layoutParams);

		// Network and parsing run off the UI thread; results come back only through
		// myMessageHandler.
		new HandleJson().start();
	}

	/**
	 * Fills imagesInfo from the "photos" array and reports 0 for success, 1 for a null response or
	 * any non-JSON error, and 2 for malformed JSON.
	 */
	private class HandleJson extends Thread {
		@Override
		public void run() {
			imagesInfo = new ArrayList<Image>();
			Message message = new Message();
			String jsonStr = null;
			try {
				// 缓存有效期14天
				jsonStr = HttpLoad.getJsonStrByFile(HttpUtils.downloadWithCache(jsonUrl, 1, 1209600, false));
				if (jsonStr != null) {
					JSONObject obj = new JSONObject(jsonStr);
					JSONArray photosJsonArray = obj.getJSONArray("photos");
					for (int i = 0; i < photosJsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) photosJsonArray
								.opt(i);
						Image image = new Image();
						// An id that is not a number throws NumberFormatException, which the
						// generic catch reports as code 1, a network failure, rather than a parse
						// failure.
						image.setId(Integer.parseInt(jsonObj
								.optString("id")));
						image.setDesc(jsonObj
								.optString("desc"));
						image.setName(jsonObj
								.optString("name"));
						image.setThumb(jsonObj
								.optString("thumb"));
						image.setThumbUrl(jsonObj
								.optString("thumbUrl"));
						imagesInfo.add(image);
						// The success message is sent only after the last photo is parsed, so an
						// empty "photos" array sends no message; a null jsonStr is a network failure.
						if (i == photosJsonArray.length() - 1) {
							message.what = 0;
							myMessageHandler.sendMessage(message);
						}
					}
				} else {
					message.what = 1;
					myMessageHandler.sendMessage(message);
				}
			} catch (IOException e) {
				message.what = 1;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
			} catch (JSONException e) {
				message.what = 2;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
			} catch (Exception e) {
				message.what = 1;
				myMessageHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created while the activity is being constructed, so its messages are handled on the UI
	 * thread, where views may be added.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String url = null;
				String thumb = null;
				int count = 0;
				int id = 0;
				// The loop index doubles as the location, so entries 0, 1 and 2 fill left, center
				// and right directly and later ones are placed by column height.
				for (int i = 0; i < imagesInfo.size(); i++) {
					url = imagesInfo.get(i).getThumbUrl(); // 优先获取thumbUrl的地址
					// A non-empty thumbUrl gets a view with natural height; otherwise the thumb
					// path gets a square view of waterfallWidth.
					if (url != null && !"".equals(url)) {
						addWaterfallImage(url, id);
					} else {
						thumb = imagesInfo.get(i).getThumb(); //若thumbUrl的地址不存在，则获取thumb路径
						addEqualWaterfallImage(thumb, id);
					}
					count++;
					// count reaches 4 on every fourth image, e.g. after images 3, 7 and 11 counted
					// from 0, and imageHeight is then resorted in descending order.
					if (count > 3) { // 每处理4张图片后对imageHeight从大到小排序
						sortImageHeight(imageHeight);
						count = 0;
					}
					id++;
				}
				break;
			case 1:
				SimpleToast.show(getApplicationContext(),
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT);
				break;
			case 2:
				SimpleToast.show(getApplicationContext(),
						getString(R.string.hit_prase_json_failure),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 方法说明: 确保只有在请求链接的图片存在的情况下，进行图片对应的ImageView的生成（针对url情况） 参数|变量说明:@param
	 * imagePath 请求链接的图片地址：例如thumb的在线地址 参数|变量说明:@param
	 * location 图片序号，决定图片位于三个布局中的哪一个
	 */
	private void addWaterfallImage(final String imagePath,
			final int location) { //location为0、1、2时分别直接放入左、中、右布局
		// The view is only built here; it joins a column only when the callback delivers a
		// non-null bitmap, so an image that fails to load leaves no gap.
		final ImageView imageView = new ImageView(getApplicationContext());
		imageView.setId(index);
		index++;
		imageView.setTag(imagePath); // 用tag为每一个ImageView加唯一标示，图片加载完成后据此找到对应的View
		imageView.setOnClickListener(listener); // 点击大图显示的响应事件
		imageView.setLayoutParams(new LinearLayout.LayoutParams(waterfallWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //按照高度居中
		asyncImageLoader.loadWaterfallBitmap(imagePath,  new GalleryAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String tag) {
								// findViewWithTag called on the ImageView itself returns that view
								// only if its tag equals the loaded path, which ties the callback
								// to the view it was made for.
								ImageView iv = (ImageView) imageView.findViewWithTag(tag); //标签与该ImageView一致时返回该ImageView
								if (iv != null && bitmap != null) {
									iv.setImageBitmap(bitmap);
									controlImageLocation(location, bitmap, iv); //按location将ImageView放入相应布局
								}
							}
						});
	}

	/**
	 * 方法说明: 确保只有在请求链接的图片存在的情况下，进行图片对应的ImageView的生成（针对thumb情况）
	 * 参数|变量说明:@param imagePath
	 * 参数|变量说明:@param
	 * location
	 */
	private void addEqualWaterfallImage(final String imagePath, final int location) {
		final ImageView imageView = new ImageView(getApplicationContext());
		imageView.setId(index);
		index++;
		imageView.setTag(imagePath);
		imageView.setOnClickListener(listener);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Unlike addWaterfallImage, the view is fixed to a square of waterfallWidth, and
		// CENTER_CROP fills that square.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(waterfallWidth, waterfallWidth));
		asyncImageLoader.loadWaterfallBitmap(imagePath,
				new GalleryAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String tag) {
						ImageView iv = (ImageView) imageView
								.findViewWithTag(tag);
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
							controlImageLocation(location, bitmap, iv);
						}
					}
				});
	}

	/**
	 * 方法说明:添加图片以及间隔线，且将图片对应生成的ImageView与Bitmap加入到相应的集合中
	 * 参数|变量说明:@param
	 * location
	 * 参数|变量说明:@param
	 * bitmap
	 * 参数|变量说明:@param iv
	 */
	private void controlImageLocation(int location, Bitmap bitmap, ImageView iv) {
		// A fresh spacer is made per call because a view can have only one parent.
		LinearLayout topImageLayout = new LinearLayout(getApplicationContext()); //两张图片间的分割距离
		topImageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bottom));
		// A view already placed is ignored, so a repeated callback for the same image does not add
		// it twice.
		if (!imageViews.contains(iv)) {
			imageViews.add(iv);
			if (location == 0) {
				linearLayoutLeft.addView(iv);
				linearLayoutLeft.addView(topImageLayout);
				addBitmap(bitmaps1, bitmap);
			} else if (location == 1) {
				linearLayoutCenter.addView(iv);
				linearLayoutCenter.addView(topImageLayout);
				addBitmap(bitmaps2, bitmap);
			} else if (location == 2) {
				linearLayoutRight.addView(iv);
				linearLayoutRight.addView(topImageLayout);
				addBitmap(bitmaps3, bitmap);
			} else {
				// Column heights come from the bitmaps' pixel heights plus spacers, not from the
				// scaled size the views take on screen.
				int leastHeight = getLeastHeight(calculateImageHeight(bitmaps1),
						calculateImageHeight(bitmaps2),
						calculateImageHeight(bitmaps3));
								
				if (LEAST_LEFT_HEIGHT_MARK == leastHeight) {
					linearLayoutLeft.addView(iv);
					linearLayoutLeft.addView(topImageLayout);
					addBitmap(bitmaps1, bitmap);
				} else if (LEAST_CENTER_HEIGHT_MARK == leastHeight) {
					linearLayoutCenter.addView(iv);
					linearLayoutCenter.addView(topImageLayout);
					addBitmap(bitmaps2, bitmap);
				} else if (LEAST_RIGHT_HEIGHT_MARK == leastHeight) {
					linearLayoutRight.addView(iv);
					linearLayoutRight.addView(topImageLayout);
					addBitmap(bitmaps3, bitmap);
				} else {
					// Round-robin fallback used only when getLeastHeight finds all three columns
					// equal; nextColumn persists across calls and wraps 0, 1, 2.
					if (nextColumn == 0) { // 计数器，此处的nextColumn用于追加列表顺序（即第一、第二、第三、第一）
						linearLayoutLeft.addView(iv);
						linearLayoutLeft.addView(topImageLayout);
						addBitmap(bitmaps1, bitmap);
					} else if (nextColumn == 1) {
						linearLayoutCenter.addView(iv);
						linearLayoutCenter.addView(topImageLayout);
						addBitmap(bitmaps2, bitmap);
					} else if (nextColumn == 2) {
						linearLayoutRight.addView(iv);
						linearLayoutRight.addView(topImageLayout);
						addBitmap(bitmaps3, bitmap);
					}
					nextColumn++;
					if (nextColumn >= 3) {
						nextColumn=0;
					}
				}

			}
		}
	}

	// 判断是否有重复图片
	private void addBitmap(ArrayList<Bitmap> imageList, Bitmap mBitmap) {
		// A null list or bitmap does nothing; a bitmap already in the list is recycled instead of
		// being stored again.
		if (imageList != null && mBitmap != null) {
			if (!imageList.contains(mBitmap)) {
				imageList.add(mBitmap);
			}else{
				mBitmap.recycle();
			}
		}
	}

	/**
	 * 方法说明:获取列表高度
	 * 参数|变量说明:@param list
	 */
	public int calculateImageHeight(ArrayList<Bitmap> list) {
		// An empty list gives 0, so before any image loads all three columns tie and the
		// round-robin fallback is used.
		int height = 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Each item adds its own height plus bottom + 1, so with two bitmaps of heights
			// 100 and 200 and bottom 5 the result is (100+5+1) + (200+5+1) = 312.
			height += list.get(i).getHeight() + bottom + 1;
		}
		return height;
	}

	/**
	 * 方法说明:判断三个列表中的最短高度
	 * 参数|变量说明:@param left
	 * 参数|变量说明:@param
	 * center
	 * 参数|变量说明:@param right
	 */
	public int getLeastHeight(int left, int center, int right) {
		// Only three equal columns return ALL_HEIGHT_EQUAL_MARK; a tie of two shortest columns goes to
		// the first of them, so heights (100, 100, 300) give the left one.
		if (left == center && center == right) {
			return ALL_HEIGHT_EQUAL_MARK;
		} else if (left <= center && left <= right) {
			return LEAST_LEFT_HEIGHT_MARK;
		} else if (center <= left && center <= right) {
			return LEAST_CENTER_HEIGHT_MARK;
		} else if (right < left && right < center) {
			return LEAST_RIGHT_HEIGHT_MARK;
		} else {
			return ALL_HEIGHT_EQUAL_MARK;
		}
	}

	/**
	 * 方法说明:对列表从大到小进行排序
	 * 参数|变量说明:@param array
	 */
	public ArrayList<Integer> sortImageHeight(ArrayList<Integer> array) {
		// Sorts in place and returns the same list; e.g. [240, 160, 480, 320] becomes [480, 320,
		// 240, 160].
		Collections.sort(array, Collections.reverseOrder());
		return array;
	}

	/**
	 * 方法说明:清空集合内容
	 */
	public static void clearBitmapAndView() {
		// These fields are static and may still be unset if no instance has run onCreate, hence
		// the null checks; removing all views also drops the spacers.
		if (bitmaps1 != null) {
			bitmaps1.clear();
		}
		if (bitmaps2 != null) {
			bitmaps2.clear();
		}
		if (bitmaps3 != null) {
			bitmaps3.clear();
		}
		if (linearLayoutLeft != null) {
			linearLayoutLeft.removeAllViews();
		}
		if (linearLayoutCenter != null) {
			linearLayoutCenter.removeAllViews();
		}
		if (linearLayoutRight != null) {
			linearLayoutRight.removeAllViews();
		}
		if (imageViews != null && !imageViews.isEmpty()) {
			imageViews.clear();
		}
	}

	// 监听器
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id is the sequence number taken from index, i.e. the entry's position in
			// imagesInfo, stored in a static field of GalleryPhotoShowActivity before
			// onBackPressed is called.
			GalleryPhotoShowActivity.gridPhotoPosition = v.getId();
			onBackPressed();
		}
	};

}
