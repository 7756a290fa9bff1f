/*
 * Shows one product's details as six tabs, each a child activity run through a
 * LocalActivityManager and drawn inside a frame, plus a compare button that adds the product to a
 * shared comparison list and opens ProductVsActivity. onCreate reads the launch extras, starts a
 * background fetch of the short name and picture, builds the tab strip, and opens the summary tab.
 * It also stores a VSNumListener in a static field of OnlineSummaryAndParamerActivity so that the
 * child can refresh the count badge. Tab switches and refreshContrastNum both decide whether the
 * compare controls show, the latter by reading the id of the current tab.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.FileUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The group activity whose LocalActivityManager owns the tab activities, keyed by the ids passed
 * to setContainerView.
 */
public class OnlineProductDetailMainActivity extends ActivityGroup {

	private LocalActivityManager localActivityManager = null;
	private FrameLayout containerView = null;
	private LinearLayout naviLayout= null;
	private TextView contrastButton;
	private TextView contrastNum;
	private Intent containerIntent = null;
	/**
	 * Filled by initNaviData with the six tab labels; its order matches the tag indexes that
	 * MyClickListener switches on.
	 */
	private List<String> lists = null;
	private List<TextView> tvs = null;
	private String productId;// 产品Id
	private String productName; //产品名
	private String typeId;
	private String category;
	/**
	 * Written by ProductInfoThread off the main thread and passed to each newly opened tab as the
	 * forumLogoUrl extra.
	 */
	public String photo;
	private String brandId;
	private String imgUrl;
	/**
	 * Static, so it is shared across instances; refreshContrastNum replaces it with the service's
	 * current comparison list on each call.
	 */
	protected static List<Map<String, String>> products = null;
	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineproduct_detail_main_activity);
		AlarmPushService.onNotificationClick(this);
		localActivityManager = getLocalActivityManager();
		containerView = (FrameLayout) findViewById(R.id.tab_contentview);
		naviLayout = (LinearLayout) findViewById(R.id.product_detail_navicontent_layout);
		contrastButton = (TextView) findViewById(R.id.product_contrast_button);
		contrastNum = (TextView) findViewById(R.id.product_contrast_num);
		
		FrameLayout banner = (FrameLayout) findViewById(R.id.product_detail_main_banner_background);
		SkinUtils.setSkin(this.getApplicationContext(), banner, "app_banner_background.png");
		SkinUtils.setSkin(this.getApplicationContext(), contrastButton, "app_button_background.png");	

		contrastButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// productName comes from the extras but may be replaced by the fetched short name,
				// so an empty name makes the button do nothing.
				if (productName != null && !"".equals(productName)) {
					OnlineApiService onlineApiService = OnlineApiService
							.getInstance(OnlineProductDetailMainActivity.this);
					List<Map<String, String>> products = onlineApiService
							.getContrastProducts();

					List<String> productIdList = onlineApiService
							.getContrastProductId();

					// A null list counts as empty. Sizes above two match no case, so nothing is
					// added.
					int size = products != null ? products.size() : 0;
					switch (size) {
					case 0:
						onlineApiService.addContrastProduct(productId,
								productName, typeId);
						onlineApiService.addProductImgUrl(imgUrl);
						Mofang.onEvent(OnlineProductDetailMainActivity.this, "对比添加按钮点击" , "加第一个");
						break;
					case 1:

						// Reads the name stored in the first entry under its id key. For example,
						// an entry mapping "123" to "X" blocks adding a product also named "X",
						// even if its id differs.
						String pName = products.get(0).get(
								productIdList.get(0));
						if (pName.equals(productName)) {
							// 如果该产品跟已经添加的产品是同一个产品就提示并返回，否则就加入
							SimpleToast.show(getApplicationContext(),
									"不能重复添加相同产品", Toast.LENGTH_SHORT);
							
							Mofang.onEvent(OnlineProductDetailMainActivity.this, "对比添加按钮点击", "重复添加");
						} else {
							onlineApiService.addContrastProduct(productId,
									productName, typeId);
							onlineApiService.addProductImgUrl(imgUrl);
							Mofang.onEvent(OnlineProductDetailMainActivity.this, "对比添加按钮点击" , "加第二个");
						}
						break;
					case 2:
						SimpleToast.show(getApplicationContext(),
								"对比产品已满，请删除其中一个", Toast.LENGTH_SHORT);
						
						Mofang.onEvent(OnlineProductDetailMainActivity.this, "对比添加按钮点击", "满额添加");
						break;

					default:
						break;
					}
					Logs.v("ly", "contrast size = "+onlineApiService.getContrastProductId().size());
					// Runs after every case, including duplicate and full, so the badge is updated
					// and the comparison screen opens whether or not a product was added.
					refreshContrastNum();
					Intent intent = new Intent(OnlineProductDetailMainActivity.this,
							ProductVsActivity.class);
					intent.putExtra("typeId", typeId);
					intent.putExtra("productName", productName);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("name", category);
					intent.putExtra("brandId", brandId);
					
					startActivity(intent);

				}
			}
		});
		// The launching intent must carry these extras; each is read once and then reused by every
		// tab intent.
		Bundle bundle = this.getIntent().getExtras();
		
		productId = bundle.getString("id");
		typeId = bundle.getString("typeId");
		brandId = bundle.getString("brandId");
		category = bundle.getString("category");
		productName = bundle.getString("productName");
		imgUrl = bundle.getString("imgUrl");
		// This thread may later overwrite productName and photo. Tabs read photo when they are
		// opened, so only tabs opened after the thread sets it receive its value.
		new ProductInfoThread().start(); // 获取产品名和缩略图地址
		initLayout();
		// Lets the summary and parameter child call back into this activity to refresh the badge.
		// onResume puts the listener back if that static field has been cleared.
		OnlineSummaryAndParamerActivity.refreshVSNumListener = new VSNumListener();
		refreshContrastNum();
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (OnlineSummaryAndParamerActivity.refreshVSNumListener == null) {
			OnlineSummaryAndParamerActivity.refreshVSNumListener = new VSNumListener();
		}
		refreshContrastNum();
	}

	public void refreshContrastNum() {
		// Always re-read from the service rather than cached, so changes made on the comparison
		// screen show up on return.
		products = OnlineApiService.getInstance(this)
				.getContrastProducts();
		if (products != null && !products.isEmpty() && products.size() > 0) {
			contrastNum.setVisibility(View.VISIBLE);
			contrastNum.setText("" + products.size());
		} else {
			contrastNum.setVisibility(View.GONE);
		}
		// The contrast controls stay hidden on tabs other than summary and parameters, as
		// setContainerView leaves them. On those two the button needs typeId, category and
		// productName to be non-empty. Otherwise the button and badge are made INVISIBLE, so they
		// keep their space in the layout.
		String tab = localActivityManager.getCurrentId();
		// getCurrentId is the id last passed to startActivity in setContainerView, such as
		// "summary" or "paramer".
		if (!"summary".equals(tab) && !"paramer".equals(tab)) {
			contrastButton.setVisibility(View.GONE);
			contrastNum.setVisibility(View.GONE);
		} else if (typeId != null && !"".equals(typeId) && category != null
				&& !"".equals(category) && productName != null
				&& !"".equals(productName)) {
			contrastButton.setVisibility(View.VISIBLE);
		} else {
			contrastButton.setVisibility(View.INVISIBLE);
			contrastNum.setVisibility(View.INVISIBLE);
		}
	}

	private void initLayout() {
		tvs = new ArrayList<TextView>();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		List<String> list = initNaviData();
		// Gives each of the six tabs an equal share of the screen width. On a 720-pixel screen
		// that is 120 pixels each, with any remainder from the integer division left unused.
		int width = screenWidth / 6;
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
						width, ViewGroup.LayoutParams.MATCH_PARENT);
				TextView tv = new TextView(OnlineProductDetailMainActivity.this);
				// The tag index is the only link from a tab view to the screen it opens in
				// MyClickListener.
				tv.setTag(i);
				tv.setText(list.get(i));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
				tv.setTextColor(Color.rgb(84, 84, 84));
				tv.setOnClickListener(new MyClickListener());
				naviLayout.addView(tv, params);
				tvs.add(tv);
			}
		}
		// Marks the first tab as selected and loads the summary, so the screen never opens without
		// a tab showing. This relies on initNaviData always returning six labels.
		setTextViewBackground(tvs.get(0));
		setContainerView("summary", OnlineSummaryAndParamerActivity.class);
	}

	private List<String> initNaviData() {
		lists = new ArrayList<String>();

		lists.add(getString(R.string.product_detail_summary));
		lists.add(getString(R.string.product_detail_paramer));
		lists.add(getString(R.string.product_detail_quote));
		lists.add(getString(R.string.product_detail_picture));
		lists.add(getString(R.string.product_detail_information));
		lists.add(getString(R.string.product_detail_comment));

		return lists;
	}

	private class MyClickListener implements OnClickListener {
		public void onClick(View v) {
			TextView tv = (TextView) v;
			setTextViewBackground(tv);

			// Summary and parameters share one activity class but use different ids and
			// channelName extras, so the manager keeps them as separate instances.
			switch ((Integer) v.getTag()) {
			case 0:
				setContainerView("summary",
						OnlineSummaryAndParamerActivity.class);
				break;
			case 1:
				setContainerView("paramer",
						OnlineSummaryAndParamerActivity.class);
				break;
			case 2:
				setContainerView("quote", OnlineQuoteActivity.class);
				break;
			case 3:
				setContainerView("image", ImageListDisplayActivity.class);
				break;
			case 4:
				setContainerView("information", ArticleInfoActivity.class);
				break;
			case 5:
				setContainerView("comment", OnlineCommentActivity.class);
				break;
			default:
				break;
			}
		}
	}

	private void setTextViewBackground(TextView tv) {
		// Does nothing before the tab list exists or for a null view.
		if (tv == null || tvs == null || tvs.isEmpty()) {
			return;
		}
		TextView textView;
		// 选中
		tv.setBackgroundResource(R.drawable.product_detail_channel_down);

		// Clears the background of every other tab so that only one tab looks selected.
		for (int i = 0; i < tvs.size(); i++) {
			textView = tvs.get(i);
			if (!textView.equals(tv)) {
				// 没选中
				textView.setBackgroundResource(0);
			}
		}
	}

	/**
	 * 设置显示取值
	 * 
	 * @param name
	 */
	public void setContainerView(String name, Class<?> activityClass) {
		// activity group 过渡的view
		containerView.removeAllViews();
		// A fresh intent is built on every switch, so extras such as photo reflect the field
		// values at the moment of the click.
		containerIntent = new Intent(OnlineProductDetailMainActivity.this, activityClass);
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();

		if ("summary".equals(name)) {
			containerIntent
					.putExtra("channelName", "summary");
		} else if ("paramer".equals(name)) {
			containerIntent
					.putExtra("channelName", "paramer");
		}
		// The count badge is left alone here; refreshContrastNum decides whether it shows on these
		// two tabs.
		if ("summary".equals(name) || "paramer".equals(name)) {
			contrastButton.setVisibility(View.VISIBLE);
		} else {
			contrastButton.setVisibility(View.GONE);
			contrastNum.setVisibility(View.GONE);
		}
		
		containerIntent.putExtra("forumLogoUrl", photo);
		containerIntent.putExtra("category", category);
		containerIntent.putExtra("productId", productId);

		// Starts the activity under this id, or reuses it, and puts its decor view into the frame
		// that was emptied above.
		containerView.addView(localActivityManager.startActivity(name,
				containerIntent).getDecorView());

	}
	
	/**
	 * productdetail信息
	 *  
	 */
	private class ProductInfoThread extends Thread {

		@Override
		public void run() {
			// The summary endpoint, with the product id appended and JSON format requested.
			String productUrl = Config
					.getInterface("intf-product-summary")
					+ productId + "?fmt=json";
			try {
				File file = HttpUtils.downloadWithCache(productUrl, 1, 3600,
						false);
				String info = FileUtils.readTextFile(file);// 产品信息
				if (info != null && !"".equals(info)) {
					JSONObject root = new JSONObject(info);
					// If "head" is missing this is null and the next line throws; the generic
					// catch absorbs it and leaves both fields unchanged.
					JSONObject objInfo = root.optJSONObject("head");
					// optString gives an empty string when shortName is absent, which makes the
					// compare button inert and hidden.
					productName = objInfo.optString("shortName");
					photo = objInfo.optString("idxPic");
				}
			} catch (IOException e) {
				// Failures are only printed, so productName keeps its launch value and photo stays
				// as it was.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The callback type for the static listener field held by OnlineSummaryAndParamerActivity.
	 */
	interface RefreshVSNumListener {
		void refreshNum();
	}

	/**
	 * An inner class, so the listener stored in that static field keeps a reference to this
	 * activity.
	 */
	public class VSNumListener implements RefreshVSNumListener {

		public void refreshNum() {
			refreshContrastNum();
		}

	}

}
