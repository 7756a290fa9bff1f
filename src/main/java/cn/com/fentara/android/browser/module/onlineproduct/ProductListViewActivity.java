/*
 * Shows a paged, sortable list of online products fetched as JSON and lets the user open a
 * product's details or add it to a two-product comparison. onCreate picks one URL mode: filter
 * result, brand list, ultrabook keyword search or the default type list. It then starts a
 * HandleJson thread tagged with an incremented index. The thread parses one page into the shared
 * beans list and posts a result code to myMessageHandler, which grows adapter.count so the new
 * rows appear. Scrolling onto the footer loads the next page, and choosing a sort order clears the
 * list and bumps index so older threads stop adding rows.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.DisplayUtils;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Positions in imgViews and in BUTTON_TEXT; onCreate adds the check images in this same order,
	 * so the lists and these values must stay aligned.
	 */
	private static final int HEAT_SORT_YES_IMG = 0;
	private static final int PRICE_HIGH_YES_IMG = 1;
	private static final int PRICE_LOW_YES_IMG = 2;
	private static final int DATE_YES_IMG = 3;


	private static final String TAG = ProductListViewActivity.class.getSimpleName();
	private String productId;
	/**
	 * Values sent to the server as the order parameter; HEAT_DESC is 1, the same as the initial
	 * value of order.
	 */
	private static final int PRICE_DESC = 3;
	private static final int PRICE_ASEC = 4;
	private static final int DATE_DESC = 5;
	/** 热度 */
	private static final int HEAT_DESC = 1;
	/**
	 * Sent as pageSize by the brand and ultrabook URLs; the filter-result and default URLs do not
	 * include it.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Built as a CopyOnWriteArrayList in onCreate, because HandleJson threads append to it while
	 * the UI thread reads it in getView and onItemClick.
	 */
	private List<ProductListBean> beans;
	private LayoutInflater mInflater;
	private GalleryAsyncImageLoader asyncImageLoader = new GalleryAsyncImageLoader();
	private DisplayMetrics dm;
	/**
	 * Only the most recent row's holder; getView reassigns it for each row it binds.
	 */
	private ViewHolder holder;
	/**
	 * Maps a category alias (the "alias" extra) to the product type id used in URLs and in
	 * comparison checks; filled by initData.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();
	private View footerView;
	private View footLayout;
	private ListView listView;
	private String jsonUrl = null;
	/**
	 * Adapter position of the last visible row, updated in onScroll and compared with
	 * adapter.count to detect the footer.
	 */
	private int lastItem = 0;
	private ListViewAdapter adapter;
	/**
	 * Page number to request, starting at 1; reset to 1 on every re-sort.
	 */
	private int number = 1;
	/**
	 * Number of items in the page just parsed; myMessageHandler adds it to adapter.count.
	 */
	private int recoredCount;
	/**
	 * total and pageCount come from the latest response and limit further page loads while
	 * scrolling.
	 */
	private int total;
	private int pageCount;
	private String brandId;
	private String category;
	private TextView selectionButton;
	private TextView titleName;
	private String productName;
	private String selectResultUrl = null;
	private ImageButton productListBack;
	/**
	 * Current sort value, copied from the chosen SortTextViewTouchListener.
	 */
	private int order = 1;
	private boolean isFromVSActivity;
	private boolean isVSActivityRightAdd;
	/**
	 * Load generation. Each new load takes a fresh value, and a HandleJson thread stops as soon as
	 * its flag no longer matches.
	 */
	private int index = 0;
	private PopupWindow pop;
	private TextView heatSort;
	private TextView priceHighSort;
	private TextView priceLowSort;
	private TextView dateSort;
	private ImageView heatYesImg;
	private ImageView priceHighYesImg;
	private ImageView priceLowYesImg;
	private ImageView dateYesImg;
	private ImageView listview_indicator;
	private LinearLayout ultrabookBg;
	private boolean searchUltrabook = false;
	private String ultrabookPrefixUrl;
	private String ultrabookKeyword;
	SparseArray<ImageView> vsMap = new SparseArray<ImageView>();
    

	/**
	 * True only with exactly one stored type id, and either the list shows notebooks while the
	 * stored id is the ultrabook id, or productId is null and the stored id is the notebook id.
	 * Example: productId "20807" with stored "95585" gives true.
	 */
	private boolean isCompBetweenNoteBkAndUltraNoteBk(String storedTypeId,
			List<String> typeIds) {
		return typeIds.size() == 1
				&& (productId != null
						&& productId.equals(dataMap.get("notebook")) 
							&& storedTypeId.equals(dataMap.get("ultrabook")) || 
						productId == null && storedTypeId.equals(dataMap.get("notebook")));
	}

	/**
	 * True when exactly one type id is stored and it equals this list's productId.
	 */
	private boolean isCompSameProductType(String storedTypeId,
			List<String> typeIds) {
		return typeIds.size() == 1 && productId != null
				&& productId.equals(storedTypeId);
	}

	/**
	 * Two stored type ids means both comparison slots are taken.
	 */
	private boolean isFullInVSProduct(List<String> typeIds) {
		return typeIds.size() == 2;
	}

	/**
	 * onResume clears the stored comparison products when this returns false, for example when
	 * typeIds is empty.
	 */
	private boolean isValidShowVSLayout(String storedTypeId, List<String> typeIds) {
		return isCompSameProductType(storedTypeId, typeIds)
				|| isCompBetweenNoteBkAndUltraNoteBk(storedTypeId, typeIds)
				|| isFullInVSProduct(typeIds);
	}
    
	/**
	 * Starts true and is set false by showUltraLogo, so the ultrabook banner animates only after
	 * the first loaded page.
	 */
	private boolean isFirstShowAnim = true;
	/**
	 * Result codes from HandleJson: 0 means a page was added to beans, 1 a network or JSON
	 * failure, 2 no products, and 3 no products in an ultrabook search.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message ends the load that a scroll started.
			hasNotLoadDown = false;
			switch (msg.what) {
			case 0:

		        // In an ultrabook search the message carries isFirstShowAnim, so the banner
		        // animates once. Otherwise it carries false, which hides the banner.
		        Message message = handlerUltraLogo.obtainMessage();
				if(searchUltrabook){
					new ProductUltrabookRequestCount(ProductUltrabookRequestCount.PRODUCT_LIST_REQUEST_URL).start();
					
				    message.obj = isFirstShowAnim;
				    handlerUltraLogo.sendMessage(message);
					Log.v(TAG, "ultarbook search");
				}else{
					message.obj = false;
					handlerUltraLogo.sendMessage(message);
					Log.v(TAG, "not ultarbook search");
				}
				progressBar.setVisibility(View.GONE);
				footLayout.setVisibility(View.INVISIBLE);
			    // Grows the row count by the parsed page size. The adapter does not read
			    // beans.size(), so this is what makes the new rows visible.
			    adapter.count += recoredCount;
				adapter.notifyDataSetChanged();
			    Log.v("dt","adapter count "+beans.size());
				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ProductListViewActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ProductListViewActivity.this, "无相关产品!", Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				// Replaces the whole screen with the ultrabook error layout, so the list views
				// found in onCreate are no longer shown.
				setContentView(R.layout.product_ultrabook_error);
				findViewById(R.id.product_see_ultrabook).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 new ProductUltrabookRequestCount(ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL).start();
						 Intent intent = new Intent(ProductListViewActivity.this, UltrabookWebViewActivity.class);
						 startActivity(intent);
					}
				});
			}
			super.handleMessage(msg);
		}
	};
    
	/**
	 * Fetches jsonUrl as it is when the thread runs and parses one page into beans. flag is the
	 * load generation it was started with.
	 */
	private class HandleJson extends Thread {
		int flag = 0;
		
		public HandleJson(int flag) {
			this.flag = flag;
		}

		public void run() {
			// One Message per run, sent at most once: on the IO failure, on an empty page, on a
			// JSON failure, or after the last item.
			Message msg = new Message();
			String result = null;

			try {
				result = HttpUtils.invokeText(jsonUrl);
			} catch (IOException e) {
				msg.what = 1;
				myMessageHandler.sendMessage(msg);
				e.printStackTrace();
			}
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jsonArray = json.optJSONArray("data");
					// A missing or empty "data" array counts as no results. Which message is
					// sent depends on whether this is an ultrabook search.
					if(jsonArray == null || jsonArray.length() ==0){
						if(searchUltrabook)
							msg.what = 3;
						else
							msg.what = 2;
						myMessageHandler.sendMessage(msg);
						return ;
					}
					// Overwritten by each response; optInt gives 0 when a key is missing, which
					// blocks further paging.
					pageCount = json.optInt("pageCount");
					total = json.optInt("total");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Stops without sending a message when a newer load has started, so a
						// stale page never touches the adapter count.
						if(flag != index){
							return ;
						}
						JSONObject sonJson = (JSONObject) jsonArray.opt(i);
						ProductListBean bean = setFlagForSuperNotebookInBean(sonJson);
						bean.setId(sonJson.optInt("id"));
						bean.setHotNew(sonJson.optInt("hotNew"));
						bean.setIdxPic(sonJson.optString("idxPic"));
						List<String> itemList = new ArrayList<String>();
						
						//把属性名和属性值两两拼接，最多取三组
						JSONArray itemArray = sonJson.optJSONArray("items");
						if(itemArray != null && itemArray.length() != 0){
							for(int j = 0;j < itemArray.length(); j+=2){
								itemList.add(itemArray.optString(j)+":"+itemArray.optString(j+1));
								if(itemList.size() == 3){
									break;
								}
							}
							bean.setItems(itemList);
						}
						bean.setNoPriceMsg(sonJson.optString("noPriceMsg"));
						bean.setPrice(sonJson.optDouble("price"));
						bean.setShortName(sonJson.optString("shortName"));
						bean.setUrl(sonJson.optString("url"));
						try {
							// Adds a 50 ms pause per item, so a full page of 10 takes at least
							// half a second before its message is posted.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Checked again after the pause, under the lock that a re-sort takes, so a
						// request started meanwhile stops this page too. A bean already in the list
						// is not added again.
						synchronized (beans) {
							if(flag != index){
								return ;
							}
							if (!beans.contains(bean))
								beans.add(bean);
						}
						// The success message goes out only after the last item, even if some
						// beans were skipped as already present.
						if (i == jsonArray.length() - 1) {
							recoredCount = jsonArray.length();
							msg.what = 0;
							myMessageHandler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					msg.what = 1;
					myMessageHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * count is kept by hand. It grows in myMessageHandler, is set to 0 on re-sort, and can differ
	 * from beans.size(), which getView guards against.
	 */
	private class ListViewAdapter extends BaseAdapter {
		int count = 0;

		public ListViewAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.product_sort_listviewrow, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				// service is also set here, so compare-button clicks work even if onResume has not
				// assigned it yet.
				service = OnlineApiService.getInstance(getApplicationContext());
				holder.superNoteBookImageView = (ImageView) convertView
						.findViewById(R.id.super_notebook);
				listview_indicator = (ImageView) convertView.findViewById(R.id.listview_indicator);
				listview_indicator.setVisibility(View.VISIBLE);

				holder.name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.url = null;

				holder.phoneOs = (TextView) convertView
						.findViewById(R.id.phone_os);
				holder.phoneSize = (TextView) convertView
						.findViewById(R.id.phone_style);

				holder.vsBtn = (Button) convertView
						.findViewById(R.id.contrast_button);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The compare button shows only while ProductVsActivity's static isAddLayoutClick flag
			// is set.
			if (ProductVsActivity.isAddLayoutClick) {
				holder.vsBtn.setVisibility(View.VISIBLE);
			} else {
				holder.vsBtn.setVisibility(View.GONE);
			}
			
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView.setImageResource(R.drawable.app_thumb_default_80_60);
			if (holder.vsBtn.getVisibility() == View.VISIBLE) {
				// With two products stored the add is refused. With one stored, a product whose
				// short name matches it is refused. Otherwise the row's product is added and the
				// comparison screen opens.
				holder.vsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(service.getContrastProducts() != null && service.getContrastProducts().size() == 2){
							SimpleToast.show(getApplicationContext(), "对比产品已满，请删除其中一个", Toast.LENGTH_SHORT);
							Mofang.onEvent(ProductListViewActivity.this, "对比添加按钮点击", "满额添加");
							return;
						}
						if(service.getContrastProducts() != null && service.getContrastProducts().size() == 1){
							String existProductName = service.getContrastProducts().get(0).get(service.getContrastProductId().get(0));
							Logs.v("devtag", "existProductName = " +existProductName + ",productName = "+beans.get(position).getShortName());
							if(beans.get(position).getShortName().equals(existProductName)){
								SimpleToast.show(getApplicationContext(), "不能重复添加相同产品", Toast.LENGTH_SHORT);
								Mofang.onEvent(ProductListViewActivity.this, "对比添加按钮点击", "重复添加");
								return;
							}else{
								Mofang.onEvent(ProductListViewActivity.this, "对比添加按钮点击", "加第二个");
							}
						}else{
							Mofang.onEvent(ProductListViewActivity.this, "对比添加按钮点击", "加第一个");
						}
						if(productId == null){
							// A null productId falls back to the ultrabook type id, so the
							// comparison always gets a type id.
							productId = dataMap.get("ultrabook");
						}
						Logs.v("devtag","添加的为："+beans.get(position).getShortName());
						service.addContrastProduct(beans.get(position).getId()+"", beans.get(position).getShortName(),productId);
						service.addProductImgUrl(beans.get(position).getIdxPic());
						Intent it = new Intent(ProductListViewActivity.this,
								ProductVsActivity.class);
						it.putExtra("typeId", productId);
						it.putExtra("productName",beans.get(position).getShortName());
						it.putExtra("isRightAdd", isVSActivityRightAdd);
						startActivity(it);

					}
				});
			}

			// Guards rows counted in adapter.count that have no bean yet.
			if (beans.size() > 0 && position < beans.size()) {				
				String imgUrl = beans.get(position).getIdxPic();
				holder.url = imgUrl;
				if(holder.superNoteBookImageView != null){
					holder.superNoteBookImageView.setTag(holder.url);
				}
				if(beans.get(position).isUltrabook()){
					holder.superNoteBookImageView.setImageResource(R.drawable.product_ultrabook_logo);
					holder.superNoteBookImageView.setVisibility(View.VISIBLE);
				}else{
					holder.superNoteBookImageView.setVisibility(View.GONE);
				}
				
				List<String> items = beans.get(position).getItems();
				holder.phoneOs.setText("");
				holder.phoneSize.setText("");
				// Only lists with at least three items fill these fields, and they show the second
				// and third; the first item is not shown.
				if(items != null && items.size() >= 3){
					holder.phoneOs.setText(items.get(1)+"\t\t");
					holder.phoneSize.setText(items.get(2));
				}
				
				holder.name.setText(beans.get(position).getShortName());
				// With a price of zero or less: hotNew 0 shows no quote, any other value up to 2
				// (negatives included) shows new, and anything above 2 shows discontinued.
				if(beans.get(position).getPrice() <= 0.0){
					if(beans.get(position).getHotNew() == 0){
						holder.price.setText(" ￥无报价");
					}else if(beans.get(position).getHotNew() <= 2){
						holder.price.setText(" ￥ 新品");
					}else{
						holder.price.setText(" ￥ 停产");
					}
				}else{
					holder.price.setText("￥"+ String.valueOf(beans.get(position).getPrice()));
				}
				loadPhoto(imgUrl, holder);
				
			}
			
			return convertView;
		}
	}

	/**
	 * Shows a bitmap returned at once by the loader, or else the default thumbnail until the
	 * callback delivers the image.
	 */
	private void loadPhoto(String imgUrl, final ViewHolder holder) {
		Bitmap bitmap = asyncImageLoader.loadBitmap(
				ProductListViewActivity.class, imgUrl,
				new GalleryAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap == null) {
							holder.imageView
									.setImageResource(R.drawable.app_thumb_default_80_60);
						} else {
							// Rows are recycled, so a late image is applied only if the holder
							// still shows the same URL.
							if (holder.url.equals(imageUrl) && bitmap != null) {
								holder.imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			holder.imageView
					.setImageResource(R.drawable.app_thumb_default_80_60);
		}
	}

	/**
	 * Caches the row's views and its current image URL, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView superNoteBookImageView;
		TextView name, price;
		TextView phoneOs, phoneSize;
		LinearLayout layout;
		String url;
		Button vsBtn;
		FrameLayout vsLayoutFramLaout;
	}


	/**
	 * Builds the URL for page number and sort order. Priority: filter result, then brand list,
	 * then ultrabook search, then the default list. In the default case, jsonUrl must be non-null;
	 * it is rebuilt from the list interface base with type id, brand, order and page.
	 */
	public String handleUrl() {
		// Example: selectResultUrl "X?a=1", number 2 and order 3 give "X?a=1&pageNo=2&orderId=3".
		if(selectResultUrl != null){
			jsonUrl = selectResultUrl+"&pageNo="+number+"&orderId="+order;
		}else if(brandClassifyUrl != null){//处理品牌分类的那种的分类显示
			jsonUrl = brandClassifyUrl+"&pageNo="+number+"&pageSize="+PAGE_SIZE+"&typeId=" + productId
			+ "&orderId=" + order;
			Logs.v(TAG, "handleUrl jsonUrl = " + jsonUrl);
		}else if(searchUltrabook){
			// The ultrabook search names its sort parameter "order" rather than "orderId", and
			// URL-encodes the keyword as UTF-8.
			try {
				if(ultrabookPrefixUrl == null)
					ultrabookPrefixUrl = Config.getInterface("intf-product-ultrabook_search");
				if(ultrabookKeyword == null)
					ultrabookKeyword = getIntent().getExtras().getString("keyword");
				jsonUrl = ultrabookPrefixUrl+"?keyword="+URLEncoder.encode(ultrabookKeyword, "UTF-8")+ "&pageNo="+number+"&pageSize="+PAGE_SIZE+"&order="+order;
				Log.v(TAG, "ultrabook jsonUrl = " + jsonUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			if(jsonUrl != null ){
				// brandId is read lazily from the intent extras and then reused for every later
				// page.
				if(brandId == null)
					brandId = getIntent().getExtras().getString("brandId");
				jsonUrl = Config.getInterface("intf-product-list-json") + productId + "?brandId=" + brandId
				+ "&orderId=" + order + "&pageNo=" + number;
			}
		}
		return jsonUrl;
	}
	/**
	 * Shared comparison store; set in onResume or in the first getView.
	 */
	OnlineApiService service;
	/**
	 * Keys must match the "alias" extra that onCreate and onResume use to find a type id when no
	 * productId is given.
	 */
	private void initData() {
		//手机
		dataMap.put("mobile", "20937");
		//数码相机
		dataMap.put("dc", "20928");
		//单反相机
		dataMap.put("dv", "20912");
		//mp4
		dataMap.put("mp4", "25850");
		//超级本id
		dataMap.put("ultrabook", "95585");
		//笔记本
		dataMap.put("notebook", "20807");
		//台式机
		dataMap.put("pc", "20806");
		//平板
		dataMap.put("tabletpc", "79849");
		//耳机
		dataMap.put("earphone", "20990");
		//液晶电视
		dataMap.put("lcd_tv", "39957");
		//电子书
		dataMap.put("ebook", "20961");
		//车载GPS
		dataMap.put("car_gps", "42377");
		
		//**************以下是配件型号********************************
		//CPU
		dataMap.put("cpu", "20812");
		//内存
		dataMap.put("memory", "20813");
		//硬盘
		dataMap.put("harddisk", "20814");
		//主板
		dataMap.put("mb", "20811");
		//显卡
		dataMap.put("vga", "20817");
		//显示器
		dataMap.put("lcd", "20950");
		//刻录机
		dataMap.put("writer", "20874");
		//机箱
		dataMap.put("case", "20872");
		//键盘
		dataMap.put("keyboard", "20873");
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate; it only fills dataMap and touches no views.
		initData();
		super.onCreate(savedInstanceState);
		//配置未初始化的情况下
		if(Config.getConfigSize() < 1){
			// Falls back to configuration without the network when nothing is loaded yet, so the
			// Config.getInterface lookups below have values.
			Config.initWithoutNetwork(this);
		}
		setContentView(R.layout.product_sort_listview);
		
		FrameLayout banner = (FrameLayout)findViewById(R.id.product_banner_image);
    	SkinUtils.setSkin(this, banner, "app_banner_background.png");
		beans = new CopyOnWriteArrayList<ProductListBean>();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mInflater = this.getLayoutInflater();
		listView = (ListView) findViewById(R.id.product_sort_listview);
		productListBack = (ImageButton) findViewById(R.id.product_listview_back);
		selectionButton = (TextView) findViewById(R.id.product_selectMachine);
		titleName = (TextView) findViewById(R.id.product_list_title);		
		progressBar = (ProgressBar)this.findViewById(R.id.product_list_loadprogress);
		// The default list base. Mode branches below overwrite it, and handleUrl's default branch
		// runs only while it is non-null.
		if(Config.getInterface("intf-product-list-json") != null)
			jsonUrl = Config.getInterface("intf-product-list-json");
		
		Intent it = getIntent();
		// The launching intent must carry extras; every getString below reads from this bundle.
		Bundle bd = it.getExtras();
		productName = bd.getString("name");
		
		isFromVSActivity = bd.getBoolean("isFromVSActivity");
		if (isFromVSActivity) {
			isVSActivityRightAdd = bd.getBoolean("isRightAdd");
		}
		
		if (productName != null && !productName.equals("")) {
			titleName.setText(productName);
		}

		category = bd.getString("alias");
		productId = bd.getString("productId");
		if(productId == null){
			// Without a productId extra, the type id comes from the alias; it stays null if the
			// alias is not in dataMap.
			productId = dataMap.get(category);
		}
		ultrabookBg = (LinearLayout)findViewById(R.id.product_ultrabook_bg);
		searchUltrabook = bd.getBoolean("searchUltrabook");
		if(searchUltrabook){
			// An ultrabook search requires a "keyword" extra; the trimmed value is reused by
			// handleUrl for later pages.
			ultrabookKeyword = bd.getString("keyword").trim();
			
			if(jsonUrl != null && ultrabookKeyword != null){
				try {
					ultrabookPrefixUrl = Config.getInterface("intf-product-ultrabook_search");
					// If the search interface is missing, jsonUrl stays at the default list base.
					if(ultrabookPrefixUrl != null)
						jsonUrl = ultrabookPrefixUrl+"?keyword="+URLEncoder.encode(ultrabookKeyword, "UTF-8")+ "&pageNo="+number+"&pageSize="+PAGE_SIZE;
					Log.v(TAG, "jsonUrl = " + jsonUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else if(bd.getBoolean("is-brand-classify")){//表示是从点击品牌来到了某一品牌下的列表
			brandClassifyUrl = bd.getString("jsonUrl");
			jsonUrl = brandClassifyUrl+"&pageNo=1"+"&pageSize="+PAGE_SIZE+"&typeId=" + productId
			+ "&orderId=" + order;
			Log.v(TAG, "receive jsonUrl = " + jsonUrl);
		}else{
			// selectResultUrl is still null here, so handleUrl takes its default branch. A filter
			// URL read further down then replaces this value.
			jsonUrl = handleUrl();
			Log.v(TAG, "jsonUrl = " + jsonUrl);
		}
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		// The footer is added before setAdapter, which older platform versions require. It is not
		// selectable, so tapping it does not reach onItemClick.
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.INVISIBLE);
		
		// Sort menu popup, 100 by 200 dp, whose entries are wired below.
		pop = new PopupWindow(
				LayoutInflater.from(
						this).inflate(R.layout.online_product_sort_list,
								null), DisplayUtils.convertDIP2PX(this, 100), DisplayUtils.convertDIP2PX(this, 200));

		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.online_product_sort_list_hint);
		heatYesImg = (ImageView)pop.getContentView().findViewById(R.id.online_product_sort_list_heat_yes_img);
		priceHighYesImg = (ImageView)pop.getContentView().findViewById(R.id.online_product_sort_list_price_high_yes_img);
		priceLowYesImg = (ImageView)pop.getContentView().findViewById(R.id.online_product_sort_list_price_low_yes_img);
		dateYesImg = (ImageView)pop.getContentView().findViewById(R.id.online_product_sort_list_date_yes_img);
		
		// Add order must match HEAT_SORT_YES_IMG through DATE_YES_IMG.
		imgViews.add(heatYesImg);
		imgViews.add(priceHighYesImg);
		imgViews.add(priceLowYesImg);
		imgViews.add(dateYesImg);
		
		heatSort = (TextView)pop.getContentView().findViewById(R.id.online_product_as_heat_sort);
		priceHighSort = (TextView)pop.getContentView().findViewById(R.id.online_product_as_price_high_sort);
		priceLowSort = (TextView)pop.getContentView().findViewById(R.id.online_product_as_price_lower_sort);
		dateSort = (TextView)pop.getContentView().findViewById(R.id.online_product_as_time_sort);
		
		// Listeners are keyed by view id; onTouchlistener looks them up. The third argument is the
		// order sent to the server, the fourth the sort index.
		textViewTouchListenermaps.put(heatSort.getId(),new SortTextViewTouchListener(heatSort,pop,HEAT_DESC,HEAT_SORT_YES_IMG));
		textViewTouchListenermaps.put(priceHighSort.getId(),new SortTextViewTouchListener(priceHighSort,pop,PRICE_DESC,PRICE_HIGH_YES_IMG));
		textViewTouchListenermaps.put(priceLowSort.getId(),new SortTextViewTouchListener(priceLowSort,pop,PRICE_ASEC,PRICE_LOW_YES_IMG));
		textViewTouchListenermaps.put(dateSort.getId(),new SortTextViewTouchListener(dateSort,pop,DATE_DESC,DATE_YES_IMG));
		
		heatSort.setOnTouchListener(onTouchlistener);
		priceHighSort.setOnTouchListener(onTouchlistener);
		priceLowSort.setOnTouchListener(onTouchlistener);
		dateSort.setOnTouchListener(onTouchlistener);
		
		textViews.add(heatSort);
		textViews.add(priceHighSort);
		textViews.add(priceLowSort);
		textViews.add(dateSort);
		
		
		selectResultUrl = bd.getString("selectResultUrl");
		
		
		StringBuilder builder = new StringBuilder();
		selectionButton.setVisibility(View.VISIBLE);

		// A filter-result URL wins over the mode chosen above and sets the title to the
		// filter-result text.
		if (selectResultUrl != null) {
			titleName.setText("筛选结果");
			builder.append("&pageNo=" + number).append(
					"&orderId=" + order);
			jsonUrl = selectResultUrl + builder.toString();
		}
		
		progressBar.setVisibility(View.VISIBLE);
		adapter = new ListViewAdapter(ProductListViewActivity.this);
		listView.setAdapter(adapter);
		// The first load takes index 1; later loads use higher values.
		new HandleJson(++index).start();
		listView.setVisibility(View.VISIBLE);
		linearLayout.setOnClickListener(clickListener);
		productListBack.setOnClickListener(clickListener);
		selectionButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With rows 0 to count-1 and the footer at position count, lastItem equals
				// adapter.count exactly when the footer is on screen.
				lastItem = firstVisibleItem + visibleItemCount - 1;				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: after page 1 with 10 rows, total 35 and pageCount 4, showing the footer
				// at rest loads page 2. hasNotLoadDown blocks a second request until
				// myMessageHandler receives a result.
				if (lastItem == adapter.count && lastItem < total && !hasNotLoadDown) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						number++;
						// Past the last page nothing is requested, though number keeps its
						// incremented value.
						if (number > pageCount) {
							footLayout.setVisibility(View.INVISIBLE);
							return;
						} else {
							jsonUrl = handleUrl();
							footLayout.setVisibility(View.VISIBLE);
							hasNotLoadDown = true;
							new HandleJson(++index).start();
						}
					}
				}
			}
		});

	}
	
	/**
	 * Adds "isUltrabook" only when it is true; receivers see the extra missing otherwise.
	 */
	public static void sendUltrabookFlags(ProductListBean bean, Intent it) {
		
		boolean isUltrabook = bean.isUltrabook();
		if(isUltrabook){
			it.putExtra("isUltrabook", isUltrabook);
		}
	}

	/**
	 * One per sort entry. It highlights on press, and on release dismisses the popup and reloads
	 * from page 1 with its order value.
	 */
	private class SortTextViewTouchListener implements View.OnTouchListener{

		private TextView textView;
		private PopupWindow pop;
		private int orderNum;
		private int sortIndex;

		public SortTextViewTouchListener(TextView textView, PopupWindow pop,int orderNum,int sortIndex){
			this.textView = textView;
			this.pop = pop;
			this.orderNum = orderNum;
			this.sortIndex = sortIndex;
		}
		/**
		 * Indexed by sortIndex; labels follow the same order as the image constants.
		 */
		private final String[] BUTTON_TEXT = {"热度","价高","价低","日期"};
		private void reloadJsonFromNet(int orderValue,int sortPosition) {
			// Clearing beans and bumping index under the beans lock means a stale HandleJson,
			// which re-checks its flag under the same lock, cannot add a row after the clear.
			synchronized (beans) {
				beans.clear();
				index++;
			}
			number = 1;
			adapter.count = 0;
			// Reattaching the adapter with count 0 empties the visible list before the new page
			// arrives.
			listView.setAdapter(adapter);
			order = orderValue;
			jsonUrl = handleUrl();
			Log.v("dt","handleUrl jsonUrl = "+jsonUrl);
			progressBar.setVisibility(View.VISIBLE);
			hasNotLoadDown = false;
			new HandleJson(index).start();
			setImgVisible(sortPosition);
			selectionButton.setText(BUTTON_TEXT[sortPosition]);
		}
		
		/**
		 * Down switches to white text on blue; up restores black on white and closes the popup.
		 */
		private void setTextViewBgColorAndDismissPopWindow(View v, MotionEvent event) {
			switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN: 
            	textView.setTextColor(Color.WHITE);
    			textView.setBackgroundResource(R.color.plain_blue);
            	break;
            case MotionEvent.ACTION_UP:{
            	textView.setTextColor(Color.BLACK);
            	textView.setBackgroundColor(Color.WHITE);
            	if (pop.isShowing()) {
					pop.dismiss();
				}
            	break;
            }
			default:
				break;
		}
			
		}

		/**
		 * Always returns true, so the touch is consumed and no click is sent to the view.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP runs a reload.
			setTextViewBgColorAndDismissPopWindow(v, event);
			if (event.getAction() == MotionEvent.ACTION_UP)
				reloadJsonFromNet(orderNum,sortIndex);
			return true;
		}
		
	}
	
	/**
	 * The hint layout opens the sort popup, the back button goes back, and any other view, such as
	 * the selection button, only closes the popup.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if(pop.isShowing()){
				pop.dismiss();
			}
			
			if (vId == R.id.online_product_sort_list_hint) {
				pop.showAsDropDown(v);
				pop.showAtLocation(selectionButton, Gravity.CENTER, 20, 20);
			}
			
			if (vId == R.id.product_listview_back) {
				ProductListViewActivity.this.onBackPressed();
			} 

		}
	}
	
	/**
	 * Routes a touch to the SortTextViewTouchListener stored under the view's id. Every view given
	 * this listener needs an entry in textViewTouchListenermaps, added in onCreate.
	 */
	private View.OnTouchListener onTouchlistener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			textViewTouchListenermaps.get(v.getId()).onTouch(v, event);
			return true;
		}
	};

	
	/**
	 * Shows only the check image at position flag; an out-of-range flag hides them all.
	 */
	private void setImgVisible(int flag){
		
		for(int i = 0; i < imgViews.size();i++){
			if(i == flag){
				imgViews.get(i).setVisibility(View.VISIBLE);
			}else{
				imgViews.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sort listeners keyed by view id, filled in onCreate.
	 */
	private Map<Integer, SortTextViewTouchListener> textViewTouchListenermaps = Collects.newHashMap();
	private ProgressBar progressBar;
	private ClickListener clickListener = new ClickListener();
	private List<TextView>  textViews = new ArrayList<TextView>();
	private List<ImageView> imgViews = new ArrayList<ImageView>();
	
	/**
	 * Opens details for the tapped product; positions with no bean are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		if(position < beans.size() && beans.size() > 0){
			int pid = beans.get(position).getId();
			Intent it = new Intent();
			it.setClass(ProductListViewActivity.this,
					OnlineProductDetailMainActivity.class);
			it.putExtra("category", productName);
			it.putExtra("productName", beans.get(position).getShortName());
			sendUltrabookFlags(beans.get(position), it);
			it.putExtra("id", Integer.toString(pid));
			it.putExtra("typeId", productId);
			it.putExtra("brandId", brandId);
			it.putExtra("imgUrl", beans.get(position).getIdxPic());
			startActivity(it);
		}
	}
	/**
	 * True while a scroll-triggered page load is running. It is cleared by any myMessageHandler
	 * message and by a re-sort.
	 */
	private boolean hasNotLoadDown=false;

	/**
	 * Creates a new bean with only the ultrabook flag set: any non-zero "is-ultrabook" means true,
	 * and a missing key reads as 0.
	 */
	public static ProductListBean setFlagForSuperNotebookInBean(JSONObject sonJson) {
		ProductListBean bean = new ProductListBean();
		if(sonJson.optInt("is-ultrabook") == 0){
			bean.setUltrabook(false);
		}else{
			bean.setUltrabook(true);
		}
		return bean;
	}

	private String brandClassifyUrl;
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	
	/**
	 * Reloads the intent extras each time the screen returns, and clears the stored comparison
	 * products when isValidShowVSLayout rejects the stored type ids.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(service == null){
			 service = OnlineApiService.getInstance(getApplicationContext());
		}
		// getTypeIds must return a non-null list; the first id, or "" when the list is empty, is
		// the one checked.
		List<String> typeIds = service.getTypeIds();
		//从其他地方退回或首次添加商品而没有添加产品成功情况下
		boolean showVSLayout = isValidShowVSLayout(
				typeIds.size() > 0 ? typeIds.get(0) : "", 
						typeIds);
			if (!showVSLayout) {
				if(service.getContrastProducts() != null){
					service.clearContrastProducts();
				}
			}
		Intent it = getIntent();
		Bundle bd = it.getExtras();
		productName = bd.getString("name");
		isFromVSActivity = bd.getBoolean("isFromVSActivity");
		isVSActivityRightAdd = bd.getBoolean("isRightAdd");
		if (productName != null && !productName.equals("")) {
			titleName.setText(productName);
		}
		category = bd.getString("alias");
		productId = bd.getString("productId");
		if(productId == null){
			productId = dataMap.get(category);//没有productId时按分类别名取，便于对比时的处理，currentTypeId统一
		}
		// Refreshes the rows only when the add-to-comparison mode is off, so their compare buttons
		// are hidden again.
		if (!ProductVsActivity.isAddLayoutClick )
			adapter.notifyDataSetChanged();
		
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		Mofang.onResume(this, "产品库-产品列表");
	}

	/**
	 * A Boolean obj comes from myMessageHandler and chooses show or hide. what 1 comes from the
	 * three-second timer in showUltraLogo and hides the banner.
	 */
	private Handler handlerUltraLogo = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.obj != null){
				boolean isAnim = (Boolean)msg.obj;
                showUltraLogo(isAnim);
			}
			if(msg.what == 1){
				ultrabookBg.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * The parameter shadows the field. The field is set false first so later pages do not animate,
	 * and the parameter decides this call.
	 */
	private void showUltraLogo(boolean isFirstShowAnim){
		this.isFirstShowAnim = false;
		if(isFirstShowAnim){
			ultrabookBg.setVisibility(View.VISIBLE);
			Animation  anim = AnimationUtils.loadAnimation(this, R.anim.push_out);
			ultrabookBg.setAnimation(anim);
			ultrabookBg.startAnimation(anim);
			// Hides the banner 3000 ms after the animation starts, by posting what 1 back to
			// handlerUltraLogo.
			new Thread(){
				public void run() {
					Message msg = Message.obtain();
					try {
						Thread.sleep(3000);
						msg.what = 1;
						handlerUltraLogo.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}else if(!isFirstShowAnim){
			ultrabookBg.setVisibility(View.GONE);
		}
	}
	
}
