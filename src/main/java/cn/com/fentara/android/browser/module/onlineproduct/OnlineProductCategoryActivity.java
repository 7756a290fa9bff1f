/*
 * Shows a two-page grid of product categories, a list of hotspot keywords and a search box, and
 * sends each tap on to a brand, search or ultrabook screen. onCreate prepares the inflater,
 * service and image loader, then calls initView, which starts two loads: a hotspot download whose
 * reply MyHandler hands to HotSpotAdapter, and a MyAsyncTask that fills tuijianMap with top brand
 * names keyed by category id for GridViewAdapter to show in each cell. Which flipper page is
 * showing is kept in gridSlideIndex, and whether the list was opened from the search box is kept
 * in count. onBackPressed reads both to decide whether to flip back, return to the grid or exit
 * the app.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线报价-产品库-产品分类(型)
 */
public class OnlineProductCategoryActivity extends BaseActivity {
	/**
	 * The outer index picks the grid (0 is the main grid, 1 is the DIY page), and each row holds
	 * display name, alias and id. Rows must stay in the same order as productIconResourceId,
	 * because both are read with the same [type][position]; for example [0][4] is the ultrabook
	 * row and also the ultrabook icon.
	 */
	public static final String[][][] productCategoryNames = {
		{
			{"手机", "mobile", "20937"},
			{"数码相机", "dc", "20928"},
			{"摄像机", "dv", "20912"},
			{"MP4", "mp4", "25850"},
			{"超极本", "ultrabook", "95585"},
			{"台式机", "pc", "20806"},
			{"平板电脑", "tabletpc", "79849"},
			{"DIY", "diy", "11111"},
			{"笔记本", "notebook", "20807"},
			{"液晶电视", "lcd_tv", "39957"},
			{"电子书", "ebook", "20961"},
			{"GPS", "car_gps", "42377"}
		},
		{
			{"CPU", "cpu", "20812"},
			{"内存", "memory", "20813"},
			{"硬盘", "harddisk", "20814"},
			{"主板", "mb", "20811"},
			{"显卡", "vga", "20817"},
			{"显示器", "lcd", "20950"},
			{"光存储", "writer", "20874"},
			{"机箱电源", "case", "20872"},
			{"键鼠", "keyboard", "20873"}
		}
	};
	private GridView productCategoryGrid;//品类
	private GridView diyCategoryGrid;

	/**
	 * The flipper holds both grids, and hotspotLayout holds the keyword list; the two helper
	 * methods below show exactly one of them at a time.
	 */
	private ViewFlipper viewFlipper;
	private LinearLayout hotspotLayout;
	//product category adapters
	private GridViewAdapter productAdapter;
	/**
	 * Built with type 1, so it reads the DIY rows.
	 */
	private GridViewAdapter diyAdapter;
	
	//flag
	private boolean isUltrabookCategory = false;
	
	//请求网络提示信息
	private ProgressBar progsBar;
	
	//search
	private Button searchButton;
	private Button ultrabookIdentifyButton;
	private ImageView  cancleView;
	//声明一个输入框
	private EditText keywordField;
	private OnlineApiService service;
	private TextView app_title;
	private FrameLayout app_banner_background;
	
	private Context context;
	
	/**
	 * Written by MyAsyncTask.doInBackground on a background thread and read by getView on the UI
	 * thread, hence the concurrent map. Loads of "index" and "diys" both merge into this one map,
	 * which is never cleared.
	 */
	private Map<String, JSONArray> tuijianMap = new ConcurrentHashMap<String, JSONArray>();
	
	//imageLoader
	private LocalImageLoader localImageLoader;
	
	private LayoutInflater inflater;
	
	// 存放大类的对应图标
	private final int[][] productIconResourceId = { 
		{ R.drawable.product_category_logo_mobile_default,
			R.drawable.product_category_logo_dc_default,
			R.drawable.product_category_logo_dv_default,
			R.drawable.product_category_logo_mp4_default,
			R.drawable.product_category_logo_ultrabook_default,
			R.drawable.product_category_logo_pc_default,
			R.drawable.product_category_logo_tabletpc_default,
			R.drawable.product_category_logo_diy_default,
			R.drawable.product_category_logo_notebook_default,
			R.drawable.product_category_logo_lcdtv_default,
			R.drawable.product_category_logo_ebook_default,
			R.drawable.product_category_logo_gps_default },
		// 存放组件的对应图标
		{ 
			R.drawable.product_category_logo_cpu_default,
			R.drawable.product_category_logo_memory_default,
			R.drawable.product_category_logo_harddisk_default,
			R.drawable.product_category_logo_mb_default,
			R.drawable.product_category_logo_vga_default,
			R.drawable.product_category_logo_lcd_default,
			R.drawable.product_category_logo_writer_default,
			R.drawable.product_category_logo_case_default,
			R.drawable.product_category_logo_keyboard_default } };
	
	/**
	 * gridId picks the grid and rowId the position in it. The DIY row flips to the second page and
	 * loads its brands; every other row opens OnlineBrandCategoryActivity with the row's name,
	 * alias and id.
	 */
	private void clickIcon(int gridId,int rowId){
		String name = productCategoryNames[gridId][rowId][0];
		String alias = productCategoryNames[gridId][rowId][1];
		String brand_id = productCategoryNames[gridId][rowId][2];

		// Example: position 4 of the main grid has alias "ultrabook", so the flag is true; any
		// other row sets it back to false.
		if("ultrabook".equals(alias)){
				isUltrabookCategory = true;
		}else {
				isUltrabookCategory = false;
			}
		// DIY is matched by its display name, not its alias.
		if (name.equals("DIY")){
			//Animation & show DIY
			ViewFlipper viewfilpper = (ViewFlipper) findViewById(R.id.product_category_grid_flipper);
			viewfilpper.setInAnimation(getApplicationContext(),
					R.anim.slide_left_in);
			viewfilpper.setOutAnimation(getApplicationContext(),R.anim.slide_left_out);
			viewfilpper.showNext();
			
			// Each DIY tap starts a fresh load; its result is merged into tuijianMap and refreshes
			// diyAdapter.
			new MyAsyncTask().execute("diys");
		
			// Lets onBackPressed flip back to the main grid instead of leaving.
			gridSlideIndex = 1;
			
		} else {
			Intent product = new Intent(OnlineProductCategoryActivity.this,OnlineBrandCategoryActivity.class);
			Bundle params = new Bundle();
			params.putString("name", name);
			params.putString("alias", alias);
			params.putString("brand_id", brand_id);
			params.putBoolean("isUltrabookCategory", isUltrabookCategory);
			product.putExtras(params);	
			startActivity(product);
		}
	}
	
	/**
	 * The context must be an Activity, because it is cast to one.
	 */
	private static View getCurrentFocusView(Context context) {
		return ((Activity) context).getCurrentFocus();
	}

	private static InputMethodManager getSoftKeybordMgr(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private HotSpotAdapter adapter = new HotSpotAdapter();
	private MyHandler mHandler;
	private List<HotspotBean> infoBeans;
	
	private void hideGridAndShowList(){
		//listview
		hotspotLayout.setVisibility(View.VISIBLE);
		//grid
		viewFlipper.setVisibility(View.GONE);
	}
	
	private void hideListAndShowGrid(){
		hotspotLayout.setVisibility(View.GONE);
		viewFlipper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the window token of whatever view currently holds focus.
	 */
	public static void hideSoftKeybord(Context context) {
		getSoftKeybordMgr(context).hideSoftInputFromWindow(
				getCurrentFocusView(context).getWindowToken(), 0);
	}

	/**
	 * Must run after setContentView and after service, inflater and localImageLoader are set,
	 * since it looks up views, starts the hotspot download and attaches adapters whose getView
	 * uses the inflater and loader.
	 */
	private void initView() {
		ultrabookIdentifyButton = (Button) findViewById(R.id.app_banner_right_button);
		ultrabookIdentifyButton.setText("超极本识别器");
		app_title = (TextView) findViewById(R.id.app_banner_title);
		app_title.setText("产品库");
		productCategoryGrid = (GridView) findViewById(R.id.product_category_grid_view);
		productAdapter = new GridViewAdapter(0);
		productCategoryGrid.setAdapter(productAdapter);
		diyCategoryGrid = (GridView) findViewById(R.id.diy_category_grid_view);
		diyAdapter = new GridViewAdapter(1);
		diyCategoryGrid.setAdapter(diyAdapter);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.product_category_grid_flipper);
		hotspotLayout = (LinearLayout) findViewById(R.id.hotspot_layout);
		final ListView listview = (ListView) findViewById(R.id.onine_product_category_listview);
		listview.setAdapter(adapter);
		
		String proHotspotInterface = Config.getInterface("intf-product-hotspot");
		// A missing interface becomes an empty string before it is passed to the download.
		final String hotspotUrl = proHotspotInterface == null ? "" : proHotspotInterface;
		
		progsBar = (ProgressBar) findViewById(R.id.car_series_article_loadprogress);
		
		// The handler gets the progress bar so its base class can manage it during the load.
		mHandler = new MyHandler(this, progsBar);
		service.downJSONAndSendHandlerMsg(hotspotUrl, mHandler);
		

		keywordField = (EditText) findViewById(R.id.product_search_input_edit);
		searchButton = (Button) findViewById(R.id.product_search_button);
		cancleView = (ImageView) findViewById(R.id.product_search_cancle);
		if(cancleView.isShown())cancleView.setVisibility(View.GONE);
		
		cancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged with length 0, which hides the cancel
				// icon before the explicit hide below.
				keywordField.setText("");	
				hideListAndShowGrid();
				hideSoftKeybord(context);
				cancleView.setVisibility(View.GONE);
			}
		});
		
        // Keeps the cancel icon visible only while the field holds text.
        keywordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0) { 
	                cancleView.setVisibility(View.VISIBLE);  
	            } else {  
	                cancleView.setVisibility(View.GONE);  
	            }  
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Returning true consumes the touch, so the field's own touch handling does not run; focus
		// and the keyboard are therefore requested by hand. count is set to 1 rather than
		// incremented, so many touches still need only one back press to close the list.
		keywordField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				count = 1;
				keywordField.requestFocus();
				showSoftKeybord(context);
				hideGridAndShowList();
				return true;
			}
		});
		
		ultrabookIdentifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineProductCategoryActivity.this, UltrabookIdentifyActivity.class);
				intent.putExtra("alias", "ultrabook");
				startActivity(intent);
			}
		});
		
		// The grid position is passed straight through as the row of productCategoryNames[0].
		productCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickIcon(0, position);
			}
		});
		
		diyCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickIcon(1, position);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// infoBeans stays null until the first hotspot reply succeeds, and it is set
				// together with the adapter's list, so position indexes the same rows the list
				// shows.
				if(infoBeans!=null){
					String keyword = infoBeans.get(position).getTitle();
					Intent product = new Intent(OnlineProductCategoryActivity.this,ProductSearchResultActivity.class);
					// A null title still opens the search screen, just without a keyword extra.
					if (keyword != null) {
						Bundle params = new Bundle();
						params.putString("keyword", keyword);
						product.putExtras(params);
					}
					startActivity(product);
				}
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEvent();
			}
		});
		
		// "index" loads the main grid's brands; the string comes back to onPostExecute to choose
		// which adapter to refresh.
		new MyAsyncTask().execute("index");
	}
	
	/** 返回键 */
	private int count = 0;
	
	@Override
	public void onBackPressed() {
		// Checked in order: DIY page first, then an open list, then exit. Example: after touching
		// the search box count is 1, one back press hides the keyboard and list and sets count to
		// 0, and the next one exits.
		if (gridSlideIndex == 1) {
			//DIY返回品类，跳到前一个view
			ViewFlipper viewfilpper = (ViewFlipper) findViewById(R.id.product_category_grid_flipper);
			viewfilpper.setInAnimation(getApplicationContext(),
					R.anim.slide_right_in);
			viewfilpper.setOutAnimation(getApplicationContext(),R.anim.slide_right_out);
			viewfilpper.showPrevious();
			
			gridSlideIndex = 0;
		}else if(count != 0){
			/**隐藏软键盘*/
			hideSoftKeybord(context);
			hideListAndShowGrid();
			count = count - 1;
		}else {
			((FentaraBrowser)getApplication()).exit(getParent());
		}
	}
	
	private int gridSlideIndex = 0;
	
	/** 软键盘弹出与否的判断方法 */
	public static boolean isSoftKeybordVisible(Context context) {
		if (context == null)
			throw new RuntimeException("传进来的Context对象为空");
		// Reports the input method manager's isActive result.
		return getSoftKeybordMgr(context).isActive();
	}
	
	/**
	 * A blank or whitespace-only entry only shows a toast; otherwise the untrimmed text is sent,
	 * so "  ipad " keeps its spaces.
	 */
	private void searchEvent() {
		String keyword = keywordField.getText().toString();
		if (!keyword.trim().equals("")) {
			// 做处理
			Intent product = new Intent(OnlineProductCategoryActivity.this,
					ProductSearchResultActivity.class);
			Bundle params = new Bundle();
			params.putString("keyword", keyword);
			Logs.v("ly", "src keyword = " + keyword);
			product.putExtras(params);
			startActivity(product);
		} else {
			Toast.makeText(this, "请输入产品名称", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示软键盘
	 */
	public static void showSoftKeybord(Context context) {
		// Shows the keyboard for the focused view; the touch listener requests focus on the field
		// first, so that view is the field.
		getSoftKeybordMgr(context).showSoftInput(getCurrentFocusView(context),
				0);
	}

	/**
	 * 显示软键盘,聚焦到指定控件
	 * 
	 * @param context
	 * @param focusView
	 */
	public static void showSoftKeybord(Context context, View focusView) {
		// Unlike the one-argument form, this one makes the given view focusable and focused before
		// asking for the keyboard.
		focusView.setFocusable(true);
		focusView.requestFocus();
		getSoftKeybordMgr(context).showSoftInput(focusView, 0);
	}
	
	/**
	 * The single parameter is the type query, either "index" or "diys", and it is returned
	 * unchanged so onPostExecute knows which grid to refresh.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Example: "diys" produces the brand-top interface followed by "?type=diys".
			String url = Config.getInterface("intf-product-brand-nametop") + "?type="+params[0];
			try {
				java.io.File filepath = HttpUtils.downloadWithCache(url, 1, 60*60, false);
				String jsonStr = HttpLoad.getJsonStrByFile(filepath);
				JSONObject obj = new JSONObject(jsonStr);
				// Each top-level key is stored with its array. A failure is only logged; keys
				// stored before it stay, and params[0] is still returned, so the grid redraws with
				// whatever the map holds.
				JSONArray array = obj.names();
				int length = array.length();
				for (int i = 0; i <length; i++) {
					tuijianMap.put(array.getString(i), obj.getJSONArray(array.getString(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "index" refreshes the main grid; any other result refreshes the DIY grid.
			if(result.equals("index")){
				productAdapter.notifyDataSetChanged();
			}else {
				diyAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is set before initView because the listeners and the static keyboard helpers
		// use it.
		context = OnlineProductCategoryActivity.this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_category_activity);
		
		inflater = LayoutInflater.from(this);
		
		// Must be assigned before initView, which uses it to start the hotspot download.
		service = OnlineApiService.getInstance(this);
		
		//imageLoader
		localImageLoader = LocalImageLoader.getInstance(context);
		
		initView();
		
		//banner
		app_banner_background = (FrameLayout)findViewById(R.id.app_banner_background);
		// Skins are applied after initView because ultrabookIdentifyButton is only found there.
		SkinUtils.setSkin(OnlineProductCategoryActivity.this,app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(OnlineProductCategoryActivity.this,ultrabookIdentifyButton, "product_ultrabook_bg.png");
	}
	
	/** 做数据显示处理 */
	private class MyHandler extends MyBaseHandler {

		protected MyHandler(Context context, ProgressBar progress) {
			super(context, progress);
		}
		
		@Override
		protected void handleSuccess(Message msg) {
			// The parsed reply is read from the message bundle under "jsonObject".
			JSONObject jsonObj = ((OnlineApiService.MyJSONObject) msg.getData().get("jsonObject")).getObj();
			List<HotspotBean> hotspotbeans = service.productCategoryGetHotSpotBeans(jsonObj);
			// A null parse keeps the previous list, but the adapter is still notified.
			if (hotspotbeans != null){
				adapter.setInfoBeans(hotspotbeans);
				// The activity's copy is kept in step with the adapter's so the list click handler
				// reads the same beans.
				infoBeans = hotspotbeans;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/** 陌方统计此页面访问情况 */
		Mofang.onResume(this, "产品库-产品分类");
		
		// Resets this shared flag each time the page returns.
		ProductVsActivity.isAddLayoutClick = false;
		
		OnlineApiService service = OnlineApiService.getInstance(this);
		List<Map<String, String>> contrastProList = service.getContrastProducts();
		// Any products picked for comparison are cleared whenever this page resumes.
		if(contrastProList != null && contrastProList.size() > 0){
			//清除
			service.clearContrastProducts();
		}
		// Resuming always shows the category grid again, even if the list was open, so back has no
		// list left to hide.
		hideListAndShowGrid();
		count = 0;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		/** 陌方统计此页面Pause */
		Mofang.onPause(this);
	}

	/**
	 * 分类列表适配器
	 * 
	 */
	private class GridViewAdapter extends BaseAdapter {
		
		/**
		 * Selects the row of both productCategoryNames and productIconResourceId: 0 for the main
		 * grid, 1 for DIY.
		 */
		private int type;
		
		public GridViewAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// 12 cells for type 0 and 9 for type 1, taken from the table itself.
			return productCategoryNames[type].length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell inflates the layout and caches its views in a holder; a recycled cell
			// reuses its holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.online_product_category_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.category_item_image);
				holder.ulTag = (ImageView) convertView.findViewById(R.id.product_category_logo_ultrabook_id);
				holder.name = (TextView) convertView.findViewById(R.id.category_item_name);
				holder.pinpai1 = (TextView) convertView.findViewById(R.id.category_item_pinpai1);
				holder.pinpai2 = (TextView) convertView.findViewById(R.id.category_item_pinpai2);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(productCategoryNames[type][position][0]);
			// The ultrabook badge is chosen by the display name, and hidden on every other cell so
			// a recycled cell loses it.
			if(productCategoryNames[type][position][0].equals("超极本")){
				holder.ulTag.setVisibility(View.VISIBLE);
			}else {
				holder.ulTag.setVisibility(View.GONE);
			}
			
			// This reads column 2 (the id), so the JSON keys loaded into tuijianMap must be these ids.
			String categoryId = productCategoryNames[type][position][2];
			
			JSONArray tuijianJSONArray = tuijianMap.get(categoryId);
			
			// A recycled cell is cleared first, so a category without top brands shows none.
			holder.pinpai1.setText("");
			holder.pinpai2.setText("");
			if(tuijianJSONArray!=null){
				try {
					// The array needs at least three entries. A shorter one raises JSONException,
					// which is only logged, and the text views not yet set stay empty.
					holder.pinpai1.setText(tuijianJSONArray.getString(0) + "    " + tuijianJSONArray.getString(1));
					holder.pinpai2.setText(tuijianJSONArray.getString(2));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The static icon is set at once and its resource id is stored as the tag; the loader
			// callback then replaces the drawable on the view it is given.
			holder.image.setImageResource(productIconResourceId[type][position]);
			holder.image.setTag(productIconResourceId[type][position]);
			localImageLoader.loadDrawable(productIconResourceId[type][position], holder.image, new LocalImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(ImageView imageView,
						Drawable imageDrawable, int imageResourceId) {
					imageView.setImageDrawable(imageDrawable);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holder for grid cells; HotSpotAdapter declares its own ViewHolder with a single text view.
	 */
	class ViewHolder{
		ImageView image;
		ImageView ulTag;
		TextView name;
		TextView pinpai1;
		TextView pinpai2;
	}
	
	private class HotSpotAdapter extends BaseAdapter{

		private List<HotspotBean> infoBeans;
		
		public HotSpotAdapter() {

		}

		
		/**
		 * 返回数据数量
		 */
		@Override
		public int getCount() {
			// The list is empty until setInfoBeans has been given a list.
			return infoBeans != null ? infoBeans.size() : 0;
		}

		/**
		 * 返回当前位置的数据
		 */
		@Override
		public Object getItem(int position) {
			// Without data the position itself is returned as a string.
			return infoBeans != null ? infoBeans.get(position).getTitle() : position+"";
		}

		/**
		 * 返回当前位置索引
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 设置当前行的展示视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				convertView = inflater.inflate(R.layout.online_product_category_activity_listview_row, null);
				holder = new ViewHolder();
				
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setBackgroundDrawable(null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cleared first so a recycled row with a null title shows nothing.
			holder.text.setText("");
			if(infoBeans!=null){
				String title = infoBeans.get(position).getTitle();
				if(title != null)holder.text.setText(title);
			}
			return convertView;
		}

		/**
		 * Only stores the reference; the caller must call notifyDataSetChanged, as MyHandler does.
		 */
		public void setInfoBeans(List<HotspotBean> infoBeans) {
			this.infoBeans = infoBeans;
		}
		
		private class ViewHolder{
			TextView text;
		}
	}
	
	/**
	 * Holds only a title, which is both the text of a list row and the keyword sent when the row
	 * is tapped.
	 */
	public static class HotspotBean implements Bean{
		private String title;

		@Override
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
	
}
