/*
 * Shows the news list screen: a strip of channel tabs, a paged article list, a looping focus-image
 * gallery above the list on the first tab, a more-channels list and a popup menu. Tapping a tab
 * calls InforAdapter.updateInforList, which bumps the updateFlag generation, clears articleList
 * and articleMap and starts an ArticleUpdateThread. readArticleData downloads and parses one page
 * and merges it into those shared lists, and the result reaches the main thread as a message to
 * myHandler, which sets the adapter's row count. Scrolling to the footer calls loadListItemAsy for
 * later pages, and a single-thread scheduler steps the gallery every 12 seconds through the same
 * handler. updateNaviView must fill inforTitles before InforAdapter is created, because the
 * adapter's constructor selects the first tab.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader.ImageCallback;
import cn.com.fentara.android.browser.module.information.HttpLoad.ItemInfor;
import cn.com.fentara.android.browser.module.information.MyListView.OnRefreshListener;
import cn.com.fentara.android.browser.module.more.MoreFavoriteActivity;
import cn.com.fentara.android.browser.module.more.PconlineSetting;
import cn.com.fentara.android.browser.module.offline.OfflineDownload;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.fentara.android.browser.module.onlineproduct.Logs;
import cn.com.fentara.android.browser.utils.AdUtils;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.ArticleHisDBHelper;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class InformationBrowserActivity extends BaseActivity {

	private static final String TAG = InformationBrowserActivity.class.getSimpleName();
	/**
	 * Base of every channel URL, used as prefix + "/" + channel id; onCreate sets it from Config
	 * before any tab is built.
	 */
	private static String INFOR_INTER_PREFIX = null;

	/**
	 * City name meaning nationwide; also the fallback when no city is cached or none matches.
	 */
	private static final String wholeCountryName = "全国";
	/**
	 * Name of the market tab, whose URL depends on the chosen city.
	 */
	private static final String marketChannelName = "行情";

	/**
	 * Counts of non-type-0 rows and type-0 rows on the first page of the current load;
	 * loadListItemAsy uses them to turn the adapter count into the next page number.
	 */
	private int topSize;
	private int pageSize;
	/**
	 * Page last requested for the current url; updateInforList resets it to 1.
	 */
	private int pageNo;
	/**
	 * List URL of the current tab, without the pageNo query.
	 */
	private String url;
	/**
	 * Advert and id of the channel being built or of the market city; updateNaviView copies them
	 * onto each tab and getMarketUrlByCity overwrites them.
	 */
	private String channelAdvert;
	private String firstNaviText;
	private String selectedChannelId;
	/**
	 * True when the market channel is one of the strip tabs, so a city change rewrites that tab;
	 * false means the market channel sits in the more list.
	 */
	private boolean updateMarketUrl;

	/**
	 * Visible width of the tab strip: screen width minus both arrows with their margins.
	 */
	private int scrollWidth;
	private TextView cityMenuText; // 选择城市
	private List<Channel> citylList;
	private View footLayout;
	private View footerView;
	private View headerView;
	/**
	 * Position of the current tab; only position 0 shows the focus gallery.
	 */
	private int channelIndex;
	/**
	 * True from updateInforList until the first page is shown; pageSize and topSize are counted
	 * only while it is true.
	 */
	private boolean isFirstLoadListData;
	/**
	 * Last visible position minus three, set on every scroll; compared with the adapter count to
	 * decide when to fetch the next page.
	 */
	private int lastItem;
	private Button customBtn;
	private LinearLayout layout;
	/**
	 * Channels shown as tabs, plus a trailing more tab; moreChanneList holds the channels listed
	 * behind that tab.
	 */
	private List<Channel> naviChanneList;
	private List<Channel> moreChanneList;
	private HorizontalScrollView scrollView;
	private ListView moreListView;
	private Channel selectCity;
	private Channel marketChannel;
	private MyListView listView;
	private Gallery focusGallery;
	private PopupWindow mPopupWindow;
	private LinearLayout mainLayout;
	private ImageView menuNaviBtn;
	private FrameLayout headerLayout;
	private LinearLayout moreNaviListLayout;
	private InforAdapter inforAdapter;
	private NaviMoreAdapter naviMoreAdapter;
	private ImageAdapter imageAdapter;
	private TextView information_top_title;
	private int curPos;
	private DisplayMetrics dm;
	private LayoutInflater mInflater;
	/**
	 * One tab view per entry of naviChanneList, in the same order, so an index here is also a
	 * channel position.
	 */
	private List<NavigationTextView> inforTitles;
	/**
	 * Ids already read in the current column, loaded from the history database; isRead scans it
	 * for each row.
	 */
	private List<String> lookArticleIds;
	private RelativeLayout exitMenu;
	private RelativeLayout refreshMenu;
	private RelativeLayout offineDownloadMenu;
	private RelativeLayout customChannelMenu;
	private RelativeLayout settingMenu;
	private RelativeLayout searchMenu;
	private RelativeLayout favoriteMenu;
	private LinearLayout menuTopLayout;
	private RelativeLayout selectCityMenu;
	/**
	 * Width of the tab being built; five standard tabs fill scrollWidth.
	 */
	private int navigationWidth;
	/**
	 * Number of focus images in focusList, set together with it; every gallery position is reduced
	 * modulo this value.
	 */
	private static int gallerySize;

	private ProgressBar progressBar;
	/**
	 * Seconds of pause after which onResume refreshes the list: 600 s is 600000 ms, ten minutes.
	 */
	private final int levelRefreshTime = 600;
	/**
	 * Generation of the list load. updateInforList increments it; a load that sees a different
	 * value stops merging rows, and its results are dropped.
	 */
	private int updateFlag = 0;

	/**
	 * Taken from the intent's refresh extra; decides how the first automatic load is made and is
	 * cleared after it.
	 */
	private boolean refresh = false;

	private ImageView refreshView = null;

	private ImageView navileftImage;
	private ImageView naviRightImage;

	/**
	 * Indicator dots under the gallery, one per focus image, in image order.
	 */
	private List<ImageView> pointImageList = new ArrayList<ImageView>();
	/**
	 * Articles of the current tab in arrival order; the adapter shows its first count entries.
	 * Worker threads add to it and the main thread clears it, both under its lock.
	 */
	private List<ItemInfor> articleList = new ArrayList<ItemInfor>();
	/**
	 * The same articles keyed by id, used to skip an article that an earlier page already
	 * delivered.
	 */
	private Map<String, ItemInfor> articleMap = new HashMap<String, ItemInfor>();
	/**
	 * Focus images of the current tab; null from a tab switch until a load returns a non-empty
	 * focus list.
	 */
	private List<ItemInfor> focusList;

	/**
	 * Text of the trailing tab that opens the more list; also used to find that tab after
	 * returning from a channel screen.
	 */
	private String naviMoreText;
	/**
	 * Mirrors the footer's visibility; the scroll listener fetches more pages only while it is
	 * true.
	 */
	private boolean footerViewIsVisible = true;
	/**
	 * False makes the gallery show its placeholder; set true once focus images are ready.
	 */
	private boolean displayDefaultGallery = false;

	/**
	 * Column id used for read history; starts as "00" and becomes the first tab's id in
	 * updateNaviView.
	 */
	private String nowColumnId = "00";
	/**
	 * Tab width times tab count, the scroll offset that brings the last tabs into view.
	 */
	private int scrollRightDistance;
	private int scrollX;
	private LinearLayout marketChannelLayout = null;
	private Button marketChannelCityBtn = null;
	private Resources resource = null;
	private TextView refreshText = null;
	private TextView downloadText = null;
	private TextView searchText = null;
	private TextView favoriteText = null;
	private TextView channelText = null;
	private TextView settingText = null;
	private ImageView refreshImage = null;
	private ImageView downloadImage = null;
	private ImageView searchImage = null;
	private ImageView favoriteImage = null;
	private ImageView channelImage = null;
	private ImageView settingImage = null;
	/**
	 * Games more channels, replaced by GamesNaviMoreThread and read by the expandable list's click
	 * listeners.
	 */
	private List<Channel> gamesChannels = null;

	/**
	 * Sets up the screen in a fixed order: Config is filled without network if empty, the URL
	 * prefix is read, then updateListView builds tabs, adapters and menu, which starts the first
	 * load. The auto-play executor is created afterwards; its first use comes from a handler
	 * message, which the main thread handles only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Config.getConfigSize()<1)
			Config.initWithoutNetwork(this);
		setContentView(R.layout.information_browser_activity);

		INFOR_INTER_PREFIX = Config.getInterface("intf-mrobot-article-list");
		
		expandablelistView = (ExpandableListView) findViewById(R.id.games_navi_more_listview);
		expandablelistView.setGroupIndicator(null);
		
		information_top_title = (TextView) findViewById(R.id.information_top_title) ;
		SkinUtils.setTitle(InformationBrowserActivity.this, information_top_title);

		mInflater = getLayoutInflater();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		resource = getBaseContext().getResources();

		refresh = getIntent().getBooleanExtra("refresh", false);
		
		RelativeLayout topBannerLayout = (RelativeLayout)findViewById(R.id.information_top_banner_layout) ;
		LinearLayout naviLayout = (LinearLayout)findViewById(R.id.information_navi_layout) ;
		ImageView appIcon = (ImageView)findViewById(R.id.app_icon) ;
		SkinUtils.setSkin(this, topBannerLayout, "app_banner_background.png");
		SkinUtils.setSkin(this, naviLayout, "information_navi_background.png");
		SkinUtils.setSkin4Src(this, appIcon, "app_icon.png");
		
		updateListView();
		timer = Executors.newSingleThreadScheduledExecutor();
		// Tapping a child of the games more list opens that child channel; the index checks keep
		// positions inside the child list. Returning false leaves default handling to the list.
		expandablelistView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				
				if (gamesChannels.get(groupPosition).getChildChannels().size() > 0) {
					if ((groupPosition >= 0)  && (childPosition >= 0) && (childPosition < gamesChannels.get(groupPosition).getChildChannels().size())) {
						Channel child = gamesChannels.get(groupPosition).getChildChannels().get(childPosition);
						forwordActivity(child);
					}
				}
				return false;
			}
		});

		// A group with no children opens directly as a channel; a group with children only expands
		// or collapses, since returning false leaves that to the list.
		expandablelistView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (gamesChannels.size() > 0) {
					if ((gamesChannels.get(groupPosition).getChildChannels() == null) || (gamesChannels.get(groupPosition).getChildChannels().size() <= 0)) {
						Channel group = gamesChannels.get(groupPosition);
						forwordActivity(group);
					}
				}
				return false;
			}
		});
       
	}

	/**
	 * Stops the auto-play scheduler for good; executeAutoFling checks isShutdown, so later calls
	 * schedule nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.shutdownNow();

	}

	/**
	 * Opens the channel screen for one channel, passing its name, the list URL built as prefix +
	 * "/" + id, and its id and advert as strings.
	 */
	private void forwordActivity(Channel column){
		Intent intent = new Intent();
		intent.setClass(InformationBrowserActivity.this, InformationMoreItemActivity.class);
		Bundle bundle = new Bundle();
		String url = INFOR_INTER_PREFIX + "/" + column.getChannelId();
		bundle.putString("channelName" , column.getChannelName());
		bundle.putString("channelUrl" , url);
		
		bundle.putString("channelId" , column.getChannelId() + "");
		bundle.putString("channelAdvert" , column.getChannelAdvert() + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Back does not just finish this screen: the parent activity is handed to the application
	 * object's exit.
	 */
	@Override
	public void onBackPressed() {
		((FentaraBrowser) getApplication()).exit(getParent());
	}

	/**
	 * Only the menu key, or back while the popup is showing, is consumed here; every other key
	 * returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 菜单键, 或菜单显示时的返回键, 切换菜单
		if (keyCode == KeyEvent.KEYCODE_MENU || (mPopupWindow.isShowing() && keyCode == KeyEvent.KEYCODE_BACK)) {
			showOrHideMenuView();
			return true;
		}
		return false;
	}

	/**
	 * Stops gallery auto-play while the screen is hidden; onResume starts it again once focus
	 * images exist.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cancel();
		Mofang.onPause(InformationBrowserActivity.this);
	}

	/**
	 * On return, Config.backFlag tells which screen was left: 1 rebuilds the tabs and reselects
	 * the more tab, 2 rebuilds them and selects the first tab. The flag is cleared only when that
	 * tab is found, so a failed match keeps it for the next resume. After that, a finished offline
	 * download reloads the first tab, read marks are refreshed, auto-play resumes and a pause
	 * longer than ten minutes triggers a refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(InformationBrowserActivity.this, "资讯-文章列表");
		
		//当从频道管理界面返回后, 更新当前状态
		switch (Config.backFlag) {
		//1 -> 来源于更多栏目列表界面返回, 如果有符合栏目则定位到符合栏目, 否则不变.
		case 1:
			// 更新最近栏目
			updateNaviView();
			
			// 定位到当前更多栏目
			NavigationTextView selectMoreText = getNavigationTextViewByText(naviMoreText);
			if (selectMoreText != null) {				
				setViewBg(selectMoreText);
				// Scrolls the strip to its right end, where the more tab is, and loads that tab
				// with position 10; its empty URL makes updateInforList show the more list.
				scrollNavi(scrollRightDistance, 0, true);
				inforAdapter.updateInforList(selectMoreText.getTitleUrl(), 10,false);
				//单独设置Config.backFlag = 0; 表示没被使用, 下次返回需要重新判断
				Config.backFlag = 0;
			}

			break;
		//2 -> 来源于从自定义频道管理界面返回, 选中第一个频道
		case 2:
			// 更新最近栏目
			updateNaviView();
			
			NavigationTextView firstChannal = getNavigationTextViewByText(firstNaviText);
			if (firstChannal != null) {				
				setViewBg(firstChannal);
				// Scrolls the strip back to its start and hides the city bar, since the first tab
				// loads at position 0 with its focus gallery.
				scrollNavi(0, 0, false);
				marketChannelLayout.setVisibility(View.GONE);
				inforAdapter.updateInforList(firstChannal.getTitleUrl(), 0,false);
				//单独设置Config.backFlag = 0; 表示没被使用, 下次返回需要重新判断
				Config.backFlag = 0;
			}
			break;

		default:
			break;
		}
		
		// When the offline preferences hold finish = true, the first tab is reloaded and marked
		// selected.
		SharedPreferences preferences = InformationBrowserActivity.this.getSharedPreferences("offline", Context.MODE_PRIVATE);
		boolean serviceFinish = preferences.getBoolean("finish", false);
		// 判断离线下载是否结束
		if (serviceFinish) {
			inforAdapter.updateInforList(inforTitles.get(0).getTitleUrl(), 0,true);
			NavigationTextView textView = inforTitles.get(0);
			setViewBg(textView);

		}
		
		updateTextTitleColor();
		if (alreadyDownImageForGallery)
			executeAutoFling();
		
		SharedPreferences mofangPreferences = InformationBrowserActivity.this.getSharedPreferences("mofang_data_analysis", Context.MODE_PRIVATE);
		// With no stored pause time the default -1 makes the difference larger than 600000 ms, so
		// the list refreshes.
		long lastTime = mofangPreferences.getLong("user_pause_time", -1);
		//距上次暂停超过10分钟则自动刷新
		if(System.currentTimeMillis()-lastTime>levelRefreshTime*1000){
			autoFreresh();
		}
		
	}

	/**
	 * Runs the list's refresh animation and, from its callback, reloads the selected tab and
	 * scrolls to the top; with no tab selected nothing is loaded.
	 */
	private void autoFreresh(){
		listView.autoRefresh(new MyListView.AutoRefreshListener() {
			
			@Override
			public void onRefresh() {
				for (int i = 0; i < inforTitles.size(); i++) {
					NavigationTextView textView = inforTitles.get(i);
					if (textView.isSelected()) {
						setViewBg(textView);
						inforAdapter.updateInforList(textView.getTitleUrl(), i,true);
						listView.setSelection(0);
						break;
					}
				}				
			}
		});
	}
	
	/**
	 * Created on the main thread, so every message from the loader and timer threads is handled
	 * there. what 0 means first page loaded, 1 gallery ready or auto-play step, 2 network failure,
	 * 3 parse failure, 4 later page loaded. After every message the gallery is shown only on tab
	 * 0.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				// A first page of an older load is dropped: a newer load has reset the list since.
				if (msg.arg1 != updateFlag)
					break;
				// 重置下拉刷新框
				listView.onRefreshComplete();
				// Shows the rows and the footer again, so scrolling can request page 2.
				updateArtiInfo();
				break;
			// 获取焦点Gallery图片之后界面刷新
			case 1:
				displayDefaultGallery = true;
				// Only the first gallery message installs the adapter and starts auto-play; later
				// ones, including every timer step, just move the selection and rebuild the dots.
				if (focusList != null && focusList.size() > 0) {
					if (isFirst) {
						imageAdapter.setCount(focusList.size());
					    focusGallery.setAdapter(imageAdapter);
					    alreadyDownImageForGallery = true;
					    isFirst = false;
					    executeAutoFling();
					}
					// 设置当前图片
					focusGallery.setSelection(msg.getData().getInt("pos"));

					// 设置圆点
					addHeaderPointImage(focusList.size());
				}
				break;
			case 2:
				//设置提示语, 加载失败
				listView.onRefreshComplete();
				Toast.makeText(InformationBrowserActivity.this,
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				//设置提示语, 数据解析错误
				listView.onRefreshComplete();
				Toast.makeText(InformationBrowserActivity.this,
						getString(R.string.hit_prase_json_failure),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// A later page that added rows widens the adapter; one that added none means the
				// list is complete, so the footer hides and no more pages are fetched.
				if(inforAdapter.getCount() < articleList.size()){
					inforAdapter.setCount(articleList.size());
				}else{
					footLayout.setVisibility(View.GONE);
					footerViewIsVisible = false;
					
				}				
				inforAdapter.notifyDataSetChanged();
				
				break;

			default:
				break;
			}
			
			//通用逻辑
			if(channelIndex == 0)
				focusGallery.setVisibility(View.VISIBLE);
			else
				focusGallery.setVisibility(View.GONE);
				
		}
	};

	private LinearLayout pointLayout;

	/**
	 * Called for a current first page: shows every row loaded so far and re-enables paging through
	 * the footer.
	 */
	private void updateArtiInfo() {

		isFirstLoadListData = false;

		inforAdapter.setCount(articleList.size());
		inforAdapter.notifyDataSetChanged();

		footLayout.setVisibility(View.VISIBLE);
		footerViewIsVisible = true;
		
	}

	/**
	 * Reloads the read ids of the current column and redraws, so articles opened from other
	 * screens turn to the read color.
	 */
	private void updateTextTitleColor() {
		lookArticleIds = ArticleHisDBHelper.getLookArticlesByColumn(nowColumnId);
		inforAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Rebuilds the dots, one per image and with no drawable; the gallery's selection listener
	 * assigns the current and normal dot images. pointImageList is cleared first so dot indexes
	 * match image indexes.
	 */
	public void addHeaderPointImage(int count) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		pointLayout.removeAllViews();
		pointImageList.clear();

		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(InformationBrowserActivity.this);
			image.setPadding(4, 0, 4, 8);
			pointLayout.addView(image, params);
			pointImageList.add(image);
		}
	}

	/**
	 * Removes only the tracked dots, then forgets them.
	 */
	public void removeHeaderPointImage() {
		for (ImageView view : pointImageList) {
			pointLayout.removeView(view);
		}
		pointImageList.clear();
	}

	// 下拉刷新
	private void pull_to_refresh() {
		// Reloads the selected tab from page 1; with no tab selected it does nothing.
		for (int i = 0; i < inforTitles.size(); i++) {
			NavigationTextView textView = inforTitles.get(i);
			if (textView.isSelected()) {
				setViewBg(textView);
				inforAdapter.updateInforList(textView.getTitleUrl(), i,true);
				break;
			}
		}
	}

	/**
	 * Inflates the gallery header and adds it above the articles. The selection starts at
	 * Integer.MAX_VALUE / 2 so the endless gallery can move in both directions.
	 */
	public void addHeaderView() {
		headerView = mInflater.inflate(R.layout.information_list_header, null);
		headerLayout = (FrameLayout) headerView
				.findViewById(R.id.show_picture_layout);
		focusGallery = (Gallery) headerView.findViewById(R.id.show_picture);
		focusGallery.setSelection(Integer.MAX_VALUE / 2);
		pointLayout = (LinearLayout) headerView.findViewById(R.id.header_gallery_point_linearlayout);

		focusGallery.setFadingEdgeLength(0);
		progressBar = (ProgressBar) headerView.findViewById(R.id.header_gallery_loadprogress);
		listView.addHeaderView(headerView);
	}

	/**
	 * The footer row is not selectable and starts hidden; updateArtiInfo shows it once a first
	 * page is in.
	 */
	public void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);
		listView.addFooterView(footerView, null, false);
		footLayout.setVisibility(View.GONE);
	}

	public List<ItemInfor> getGalleryImgList() {
		return focusList;
	}

	/**
	 * Asks the main thread to select gallery position curPos; used by both the loader and the
	 * auto-play timer.
	 */
	private void sendMsg() {
		Message galleryMsg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("pos", curPos);
		galleryMsg.what = 1;
		galleryMsg.setData(bundle);
		myHandler.sendMessage(galleryMsg);
	}

	public void displayGallery() {
		focusGallery.setAdapter(new ImageAdapter(this));
	}

	/**
	 * Decodes an image straight from the network on the calling thread, so it must not be called
	 * on the main thread.
	 */
	public Bitmap getBitmap(String url) {
		return BitmapFactory.decodeStream(HttpLoad.getInputStreamByUrl(url));
	}

	/**
	 * Loads page 1 of the current url for one generation. It then posts message 0 with that
	 * generation in arg1, or message 2 on any exception, and, when focus images exist, a gallery
	 * message aimed at image 0.
	 */
	private class ArticleUpdateThread implements Runnable {
		/**
		 * Generation this load belongs to; it hides the activity field of the same name, which the
		 * code reaches through InformationBrowserActivity.this.
		 */
		private int updateFlag;

		public ArticleUpdateThread(int flag) {
			super();
			this.updateFlag = flag;
		}

		@Override
		public void run() {
			boolean netErr = false;
			try {
				readArticleData(updateFlag);
			} catch (Exception e) {
				netErr = true;
				e.printStackTrace();
			}
			if (netErr) {
				Message failMsg = new Message();
				failMsg.what = 2;
				myHandler.sendMessage(failMsg);
			} else {
				// An empty first page is shown too, so its refresh ends and the rows of the tab
				// before are dropped.
				if (articleList != null) {
					// Rows of type 0 count toward pageSize and all other types toward topSize.
					// This happens only on the first load after updateInforList, and only for the
					// current generation, because later pages and stale loads must not inflate the
					// page size used in loadListItemAsy.
					synchronized (articleList) {
						if (isFirstLoadListData && updateFlag == InformationBrowserActivity.this.updateFlag) {
							for (ItemInfor itemInfor : articleList) {
								if (itemInfor.getType() == 0) {
									pageSize++;
								} else {
									topSize++;
								}
							}
						}
					}
					Message okMsg = new Message();
					okMsg.what = 0;
					okMsg.arg1 = updateFlag;
					okMsg.obj = articleList;
					myHandler.sendMessage(okMsg);
				}
				if (focusList != null && focusList.size() > 0) {
					// initPosOfGall gives the first position past the gallery midpoint that maps
					// to image 0.
					curPos = initPosOfGall();
					sendMsg();
				}
			}
		}

	}

	/**
	 * Fetches pageNo of url and merges its articles into articleList. Nothing is fetched if
	 * updateFlag has moved on before the fetch, merging stops as soon as it does, and ids already
	 * in articleMap are skipped. A parse error posts message 3 and returns normally, so the caller
	 * goes on as after a success; network errors are thrown to the caller.
	 */
	private void readArticleData(int updateFlag) throws Exception,
			JSONException {
		// Example: with pageNo 2 the URL gets ?pageNo=2 appended.
		String currentUrl = url + "?pageNo=" + pageNo;
		String jsonStr = null;
		File file = null;
		// Only the current generation downloads; a load that is already stale fetches nothing and
		// returns.
		if (updateFlag == this.updateFlag) {
			try {
				file = HttpUtils.downloadWithCache(currentUrl, 1, 3600,
						true);
			} catch (Exception e) {
				// For page 1 an expired cached copy is used when the download fails, so a channel
				// still shows something offline. Later pages, and page 1 without a cached copy,
				// rethrow the error, and the caller reports a network failure.
				if (pageNo > 1) {
					throw e;
				}
				e.printStackTrace();
				file = HttpUtils.getCacheIgnoreExpire(currentUrl);
				if (file == null) {
					throw e;
				}
			}
			jsonStr = HttpLoad.getJsonStrByFile(file);
		}
		if (jsonStr != null) {
			Map<String, List<ItemInfor>> itemInforMap = null;
			try {
				if (updateFlag == this.updateFlag) {
					itemInforMap = HttpLoad.getItemInforMap(jsonStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(3);
				return;
			}
			if (itemInforMap != null) {
				// Rows arrive in page order; a duplicate id keeps the first copy and its place.
				List<ItemInfor> pageArticles = itemInforMap.get("articleList");
				synchronized (articleList) {
					for (ItemInfor info : pageArticles) {
						if (updateFlag != this.updateFlag) {
							break;
						}
						ItemInfor old = this.articleMap.get(info.getId());
						if (old == null) {
							this.articleList.add(info);
							this.articleMap.put(info.getId(), info);
						}
					}
				}
			}
			// The focus list is replaced only for the current generation and by a non-empty list.
			// gallerySize follows it, because every gallery index is taken modulo this size.
			if (updateFlag == this.updateFlag && itemInforMap.get("focus") != null
					&& itemInforMap.get("focus").size() > 0) {
				this.focusList = itemInforMap.get("focus");
				gallerySize = this.focusList.size();
				Log.v(TAG, "" + gallerySize);
			}
		}
	}

	/**
	 * Returns the smallest position above Integer.MAX_VALUE / 2 whose remainder modulo gallerySize
	 * is 0, so it shows image 0. Example: MAX_VALUE / 2 is 1073741823; with 5 images the remainder
	 * is 3, so 1073741823 + (5 - 3) = 1073741825, and 1073741825 % 5 = 0. A remainder of 0 adds a
	 * whole cycle.
	 */
	private int initPosOfGall() {
		return Integer.MAX_VALUE / 2 + (gallerySize - (Integer.MAX_VALUE / 2) % gallerySize);
	}

	/**
	 * Loads the city channels used to match the chosen city and, except for app 7, shows the
	 * cached city; app 7 leaves selectCity null, so the nationwide market URL is used.
	 */
	public void initCity() {

		// 初始化城市信息
		citylList = ChannelUtils.getClientChannelByIndex(this, 3);

		// 获取缓存中城市
		String cacheCityName = ChannelUtils.getCacheCity();
		if(Env.appID!=7)
			dispalyCity(cacheCityName);

	}

	/**
	 * Opens city selection; onActivityResult applies the cached choice when that screen returns
	 * RESULT_OK.
	 */
	public void changeCity() {
		Intent intent = new Intent();
		intent.setClass(InformationBrowserActivity.this,
				InformationSelectCityActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * The chosen city is read back from ChannelUtils' cache, not from the returned intent; any
	 * result other than RESULT_OK changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String selectCityName = ChannelUtils.getCacheCity();
			updateSelectCity(selectCityName);
		}
	}

	/**
	 * Returns the first city channel with exactly this name, or null.
	 */
	public Channel getSelectChannel(String selectCity) {
		for (Channel channel : citylList) {
			// 如果当前频道名称跟所选中的频道名称一样, 则直接返回该频道
			if (selectCity.equals(channel.getChannelName())) {
				return channel;
			}
		}

		return null;
	}

	/**
	 * Computes the page that holds the row after the adapter's last one. Example: 25 rows with
	 * topSize 5 and pageSize 10 give ceil(20 / 10) + 1 = 3. The page loads on a new thread with
	 * the generation current when it runs, then posts 4 on success or 2 on failure.
	 */
	public void loadListItemAsy() {

		int nextPageNo = (int) Math.ceil((float) (inforAdapter.getCount() - topSize)
				/ pageSize) + 1;
		// pageNo moves forward, and back by one only when that page failed. Repeated scroll-idle
		// events for the same bottom position therefore return here instead of fetching the same
		// page twice.
		if (nextPageNo > pageNo) {
			pageNo = nextPageNo;
		} else {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean netErr = false;
				try {
					readArticleData(updateFlag);
				} catch (IOException e) {
					e.printStackTrace();
					netErr = true;
				} catch (JSONException e) {
					e.printStackTrace();
					netErr = true;
				} catch (Exception e) {
					e.printStackTrace();
					netErr = true;
				}
				if (netErr) {
					// The failed page is asked for again at the next scroll, unless a new load has
					// reset the paging since.
					if (pageNo == nextPageNo)
						pageNo = nextPageNo - 1;
					Message failMsg = new Message();
					failMsg.what = 2;
					myHandler.sendMessage(failMsg);
				} else {
					Message okMsg = new Message();
					okMsg.what = 4;
					myHandler.sendMessage(okMsg);
				}
			}
		}.start();
		
	}
	
	/**
	 * Prefetches thumbnails into AsyncImageLoader's cache from lastItem on, then asks its own
	 * handler to show more rows: 5 more when more than 5 beyond the current count remain (message
	 * 0), otherwise all of articleList with the footer hidden (message 1). The handler is created
	 * on the calling thread, so that thread needs a looper.
	 */
	public void loadListItemSyn() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// 继续下载
				case 0:
					inforAdapter.setCount(inforAdapter.getCount() + 5);
					inforAdapter.notifyDataSetChanged();
					break;
				case 1:
					inforAdapter.setCount(articleList.size());
					footLayout.setVisibility(View.GONE);
					footerViewIsVisible = false;
					inforAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		new Thread() {

			@Override
			public void run() {
				int n = 0;
				if (inforAdapter.getCount() + 5 < articleList.size()) {
					// Covers four articles, from lastItem to lastItem + 3; lastItem 10 prefetches
					// 10 to 13. An image is fetched only when its URL is not mapped to a file that
					// still exists.
					for (int i = lastItem; i < lastItem + 5 - 1; i++) {
						String url = articleList.get(i).getImage();
						if (url != null
								&& !(AsyncImageLoader.imageFileCache
										.containsKey(url)
										&& AsyncImageLoader.imageFileCache
												.get(url) != null && new File(
										AsyncImageLoader.imageFileCache
												.get(url)).exists())) {
							AsyncImageLoader.loadImageByUrl(url);
						}
					}

					n = 0;
				} else {

					// Prefetches from lastItem up to the second-to-last article.
					for (int i = lastItem; i < articleList.size() - 1; i++) {
						String url = articleList.get(i).getImage();
						if (url != null
								&& !(AsyncImageLoader.imageFileCache
										.containsKey(url)
										&& AsyncImageLoader.imageFileCache
												.get(url) != null && new File(
										AsyncImageLoader.imageFileCache
												.get(url)).exists())) {
							AsyncImageLoader.loadImageByUrl(url);
						}
					}

					n = 1;
				}
				handler.sendMessage(handler.obtainMessage(n));
			}
		}.start();

	}

	/**
	 * Linear scan of this column's read ids; ids are compared with equals.
	 */
	private boolean isRead(String articleId) {
		int lookSize = lookArticleIds.size();

		for (int i = 0; i < lookSize; i++) {
			String lookedId = lookArticleIds.get(i);
			if (lookedId.equals(articleId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 功能描述:更新市场导航 <br>
	 * 方法名称:updateMoreMarketUrl <br>
	 * 参数:@param navName <br>
	 * 返回类型:void <br>
	 */
	public void updateMoreMarketUrl(String navName) {

		// Rewrites the URL of every more-list channel: the one named navName gets the
		// city-dependent market URL, the rest get prefix + "/" + id. getMarketUrlByCity also
		// overwrites selectedChannelId and channelAdvert.
		for (Channel channel : moreChanneList) {
			if (navName.equals(channel.getChannelName())) {
				channel.setUrl(getMarketUrlByCity());
			} else {
				channel.setUrl(INFOR_INTER_PREFIX + "/"
						+ channel.getChannelId());
			}
		}
	}

	/**
	 * Shows the new city, then points the market channel at it: a market tab gets a new URL, id
	 * and advert and reloads when selected; otherwise the more-list URLs are rebuilt.
	 */
	public void updateSelectCity(String cityName) {

		dispalyCity(cityName);

		if (updateMarketUrl) {
			for (NavigationTextView view : inforTitles) {
				if (marketChannelName.equals(view.getText())) {
					view.setTitleUrl(getMarketUrlByCity());
					view.setChannelId(selectedChannelId);
					view.setChannelAdvert(channelAdvert);
					if (view.isSelected()) {
						// Position 10 keeps the focus gallery hidden in the handler, since only
						// position 0 shows it.
						inforAdapter.updateInforList(view.getTitleUrl(), 10,
								false);
					}
					break;
				}
			}
		} else {
			updateMoreMarketUrl(marketChannelName);
		}

	}

	/**
	 * Shows the city on the button and sets selectCity. Null or empty falls back to nationwide; a
	 * name with no matching city channel gets a placeholder channel named nationwide, so
	 * getMarketUrlByCity uses the market channel's own id.
	 */
	public void dispalyCity(String cityName) {
		if (cityName == null || "".equals(cityName)) {
			cityName = wholeCountryName;
		}

		marketChannelCityBtn.setText(cityName + marketChannelName);

		selectCity = getSelectChannel(cityName);
		if (selectCity == null) {
			selectCity = new Channel();
			selectCity.setChannelName(wholeCountryName);
		}

	}

	public String getMarketUrlByCity() {
		String url = "";
		// For a nationwide city (or none shown, app 7), the market channel's own id is used; otherwise
		// the city channel's id is used. This also updates selectedChannelId and channelAdvert.
		if (selectCity == null || wholeCountryName.equals(selectCity.getChannelName())) {
			url = INFOR_INTER_PREFIX + "/" + marketChannel.getChannelId();
			selectedChannelId = marketChannel.getChannelId() + "";
			channelAdvert = marketChannel.getChannelAdvert() + "";
		} else {
			url = INFOR_INTER_PREFIX + "/" + selectCity.getChannelId();
			selectedChannelId = selectCity.getChannelId() + "";
			channelAdvert = selectCity.getChannelAdvert() + "";
		}
		return url;
	}

	/**
	 * Builds the list screen in an order later steps rely on: header and footer are attached
	 * before the adapter is set, registerMenu creates the mPopupWindow that onKeyDown uses,
	 * initCity sets selectCity before updateNaviView computes the market URL, and updateNaviView
	 * fills inforTitles before InforAdapter's constructor selects its first entry and starts the
	 * first load.
	 */
	public void updateListView() {
		naviMoreText = getString(R.string.information_navi_more_text);
		moreListView = (ListView) findViewById(R.id.information_more_list);
		listView = (MyListView) findViewById(R.id.information_infor_list);
		refreshView = (ImageView)findViewById(R.id.information_menu_refresh);
		
		listView.setFadingEdgeLength(0);
		
		//刷新 start
		refreshView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pull_to_refresh();
				
				
			}
		});
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				pull_to_refresh();
			}
		});
		//刷新 end

		moreNaviListLayout = (LinearLayout) findViewById(R.id.information_more_list_layout);
		menuNaviBtn = (ImageView)findViewById(R.id.information_menu_navi_img);
		if(menuNaviBtn.isShown()){
			menuNaviBtn.setVisibility(View.VISIBLE);
		}
		mainLayout = (LinearLayout) findViewById(R.id.information_main_layout);
		marketChannelLayout = (LinearLayout) findViewById(R.id.information_market_channel_layout);
		marketChannelCityBtn = (Button) findViewById(R.id.information_market_channel_city_btn);

		marketChannelCityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCity();

			}
		});
		addHeaderView();
		addFooterView();
		
		navileftImage = (ImageView) findViewById(R.id.information_navi_to_left);
		naviRightImage = (ImageView) findViewById(R.id.information_navi_to_right);
		layout = (LinearLayout) findViewById(R.id.information_title_view_layout);

		scrollView = (HorizontalScrollView) findViewById(R.id.information_scroll_view);
		scrollView.setBackgroundDrawable(null);
		scrollView.setFadingEdgeLength(0);
		

		registerMenu();
		initCity();
		updateNaviView();

		// Position 2 is the first article, so index = position - 2 addresses articleList and
		// smaller positions are ignored. A link for which URIUtils.hasURI is true opens through
		// URIUtils; any other opens the article screen with the selected tab's id, advert and
		// name. Either way the article is recorded as read under nowColumnId.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (articleList != null && articleList.size() > 0) {
					NavigationTextView textView = getNavigationTextView();
					int index = position - 2;
					if (textView != null && index >= 0) {
						
						ItemInfor item = articleList.get(index);
						if(item.getClickCounter()!=null){
							AdUtils.incCounterAsyn(item.getClickCounter());
						}
						String linkUrl = item.getUrl();
						if(URIUtils.hasURI(linkUrl)){
							URIUtils.gotoURI(linkUrl, InformationBrowserActivity.this);
							//设置该新闻为已读
							ArticleHisDBHelper.insertLookHistory(nowColumnId,item.getId());
						}else{
							//设置该新闻为已读
							ArticleHisDBHelper.insertLookHistory(nowColumnId,item.getId());
							Intent intent = new Intent();
							intent.setClass(InformationBrowserActivity.this,
									InformationArticleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", item.getId());
							bundle.putString("channelId", textView.getChannelId());
							bundle.putString("channelAdvert", textView
									.getChannelAdvert());
							bundle.putString("channelName", textView.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}

						

					}
				}
			}
		});

		// When the scroll state changes while the footer is shown, lastItem equals the adapter
		// count and articles exist, the next page is requested.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (footerViewIsVisible
						&& inforAdapter.getCount() == lastItem
						&& articleList != null && articleList.size() > 0) {
					loadListItemAsy();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first 10 and 13 visible give 20, equal to a 20-row adapter, which the
				// state listener treats as reaching the end.
				lastItem = firstVisibleItem + visibleItemCount - 3;
				listView.firstItemIndex = firstVisibleItem;
			}
		});

		// Opens a more-list channel with the URL stored on it; updateMoreMarketUrl keeps those
		// URLs current, including the market city.
		moreListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (moreChanneList != null && moreChanneList.size() > 0) {
					Channel selectNav = moreChanneList.get(position);

					Intent intent = new Intent();
					intent.setClass(InformationBrowserActivity.this,
							InformationMoreItemActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("channelName", selectNav.getChannelName());
					bundle.putString("channelUrl", selectNav.getUrl());
					bundle.putString("channelId", selectNav.getChannelId() + "");
					bundle.putString("channelAdvert",
							selectNav.getChannelAdvert() + "");
					intent.putExtras(bundle);

					startActivity(intent);
				}
			}
		});

		// Highlights the dot of the image shown. Example: position 1073741826 with 5 images gives
		// 1, so dot 1 gets the current image.
		focusGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				position = focusGallery.getSelectedItemPosition() % gallerySize;
				for (int i = 0; i < pointImageList.size(); i++) {
					if (position == i) {
						pointImageList.get(i).setImageResource(
								R.drawable.information_focus_cirlce_current);
					} else {
						pointImageList.get(i).setImageResource(
								R.drawable.information_focus_cirlce);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		focusGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				int pos = position % gallerySize;
				if (focusList != null && focusList.size() > 0) {
					NavigationTextView textView = getNavigationTextView();
					if (textView != null) {
						ItemInfor item = focusList.get(pos);
						if(item.getClickCounter() != null)
							AdUtils.incCounterAsyn(item.getClickCounter());
						String cmdUri = item.getUrl();
						
						if(URIUtils.hasURI(cmdUri)){
							URIUtils.gotoURI(cmdUri, InformationBrowserActivity.this);
						}else{
							Intent intent = new Intent();
							if (cmdUri != null && cmdUri.length() > 0
									&& cmdUri.startsWith("http://")){
								Uri uri = Uri.parse(cmdUri);
								intent = new Intent(Intent.ACTION_VIEW,uri);
							}
							else{
								intent.setClass(InformationBrowserActivity.this, InformationArticleActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", item.getId());
								bundle.putString("channelId", textView.getChannelId());
								bundle.putString("channelAdvert", textView.getChannelAdvert());
								bundle.putString("channelName", textView.getText().toString());
								intent.putExtras(bundle);
								
							}
							startActivity(intent);
						}
						
					
					}
				}
			}

		});

		menuNaviBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideMenuView();
			}
		});
		
		// Clears the tab strip before opening channel editing; onResume rebuilds it when
		// Config.backFlag is 1 or 2. App 8 uses the games editor.
		customBtn = (Button) findViewById(R.id.information_more_list_custom_navi_btn);
		customBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				layout.removeAllViews();
				Intent intent = new Intent();
				if(Env.appID==8){	
					intent.setClass(InformationBrowserActivity.this, GameCustomChannelActivity.class);
				}else{
					intent.setClass(InformationBrowserActivity.this, CustomChannelActivity.class);
				}
				
				Bundle bundle = new Bundle();
				bundle.putInt("backFlag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 初始化适配器
		imageAdapter = new ImageAdapter(this);

		inforAdapter = new InforAdapter();

		naviMoreAdapter = new NaviMoreAdapter();

		listView.setAdapter(inforAdapter);

	}

	/**
	 * Loads the games more channels off the main thread and posts 0 when there are any, 1
	 * otherwise.
	 */
	private class GamesNaviMoreThread extends Thread {
		public void run() {
			Message	message = myMessageHandler.obtainMessage();
			gamesChannels =  new ArrayList<Channel>();
			gamesChannels = GamesChannelUtils.getNavAndEventChannel(getApplicationContext(),"more",0);
			if(gamesChannels.size() > 0 ){
				message.what = 0;
				myMessageHandler.sendMessage(message);
			}else{
				message.what = 1;
				myMessageHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Main-thread handler for the games more list: 0 installs a new adapter over gamesChannels, 1
	 * leaves the list as it was.
	 */
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GamesNaviMoreAdapter adapter = new GamesNaviMoreAdapter(InformationBrowserActivity.this, gamesChannels);
				expandablelistView.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	
	/**
	 * Rebuilds the tab strip from channel configuration: channels marked nav become tabs in order,
	 * the rest go to the more list, and a final tab named naviMoreText with an empty URL opens
	 * that list. Each tab gets a URL, id, advert, width and click listener; the market tab's URL
	 * depends on the city. Finally the more-list URLs and the strip's touch listener are set.
	 */
	public void updateNaviView() {
		updateMarketUrl = false;
		naviChanneList = new ArrayList<Channel>();
		moreChanneList = new ArrayList<Channel>();
		inforTitles = new ArrayList<NavigationTextView>();
		// App 8 takes tabs and more channels from GamesChannelUtils; other apps split one channel
		// list by its display value.
		if(Env.appID==8){
			naviChanneList = GamesChannelUtils.getNavChannel("nav","news");
			moreChanneList = GamesChannelUtils.getNavChannel("more","news");
			
		}else{
			List<Channel> channelList = ChannelUtils.getNavAndEventChannel(this, 0);
			for (Channel column : channelList) {
				if ("nav".equals(column.getChannelDisplay())) {
					naviChanneList.add(column);
				} else {
					moreChanneList.add(column);
				}
			}
		}
		
		Channel moreTabChannel = new Channel();
		moreTabChannel.setChannelName(naviMoreText);
		naviChanneList.add(moreTabChannel);

		// Example: a 720-pixel screen with arrow width plus margins of 40 per side leaves 720 - 80
		// = 640 pixels for tabs.
		scrollWidth = (int) (dm.widthPixels - (getResources().getDimension(R.dimen.information_navi_arr_width)
				+ getResources().getDimension(R.dimen.infromation_navi_arr_margin_left)
				+ getResources().getDimension(R.dimen.information_navi_arr_margin_right)) * 2);
		naviStripWidth = 0;
		
		for (int i = 0; i < naviChanneList.size(); i++) {
			Channel channel = naviChanneList.get(i);
			// The first tab's id becomes the read-history column until another tab is tapped.
			if (i == 0) {
				firstNaviText = channel.getChannelName();
				nowColumnId = "" + channel.getChannelId();
			} 
			NavigationTextView textView = new NavigationTextView(this);
			textView.setSingleLine(true);

			String titleUrl = "";
			//最后一项为"更多", 不设置链接
			if (i == naviChanneList.size() - 1) {
				titleUrl = "";
			} else {
				//"行情"
				if (marketChannelName.equals(channel.getChannelName())) {					
					marketChannel = channel;
					titleUrl = getMarketUrlByCity();
					updateMarketUrl = true;
				} else {
					titleUrl = INFOR_INTER_PREFIX + "/" + channel.getChannelId();
					channelAdvert = channel.getChannelAdvert() + "";
					selectedChannelId = channel.getChannelId() + "";
				}
			}
			
			String channelName = channel.getChannelName();
			
			if (naviChanneList != null) {
				// More than five tabs, counting the more tab, can overflow the strip, so the right
				// arrow shows.
				if(naviChanneList.size() >5){
					naviRightImage.setVisibility(View.VISIBLE);
				}
				// Each tab starts at a fifth of scrollWidth; names of four or more characters (len
				// / 2 >= 2) get 1.2 times that. Example: 640 / 5 = 128, widened to 153.
				navigationWidth = scrollWidth / 5;
			}
			
			//判断名称长度
			
			int len = channelName.length();
			int size = len / 2;
			if(size >= 2){
				navigationWidth = (int) (navigationWidth * 1.2);
			}
			// Uses the width of the tab just built, so after the loop it is the last tab's width
			// times the tab count.
			scrollRightDistance = navigationWidth * naviChanneList.size();
			
			// naviStripWidth is the total strip width. The touch listener compares it with the screen
			// width to decide whether the right arrow is needed.
			naviStripWidth = naviStripWidth + navigationWidth;
			textView.setText(channelName);
			
			// channelAdvert and selectedChannelId were just set for this channel by either branch
			// above; the last tab keeps the values of the tab before it.
			textView.setChannelAdvert(channelAdvert);
			textView.setChannelId(selectedChannelId);
			textView.setTitleUrl(titleUrl);

			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					navigationWidth, ViewGroup.LayoutParams.FILL_PARENT);
			textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			layout.addView(textView, layoutParams);
			// Copies for the click listener, fixed per tab when the strip is built.
			final int position = i;
			final String name = channel.getChannelName();
			final String columnId = channel.getChannelId() + "";
			final String newsUrl = titleUrl;
			// A tap selects the tab, hides the footer so paging stops until the new first page
			// arrives, and loads the tab's current URL, which for the market tab may have changed
			// with the city. The market tab also shows the city bar. Read ids and nowColumnId
			// switch to this column, the list goes to the top, and refresh is turned off for the
			// more tab, whose build-time URL is empty.
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NavigationTextView textView = (NavigationTextView) v;

					setViewBg(textView);

					if (footerViewIsVisible) {
						footLayout.setVisibility(View.GONE);
						footerViewIsVisible = false;
					}

					inforAdapter.updateInforList(textView.getTitleUrl(), position,false);
					
					if (marketChannelName.equals(name)) {
						marketChannelLayout.setVisibility(View.VISIBLE);
						String cacheCityName = ChannelUtils.getCacheCity();
						if(Env.appID!=7)
							dispalyCity(cacheCityName);
					} else {
						marketChannelLayout.setVisibility(View.GONE);
					}

					lookArticleIds = ArticleHisDBHelper
							.getLookArticlesByColumn(columnId);
					nowColumnId = columnId;
					listView.setSelection(0);

					if (newsUrl.equals("")) {
						isMoreItem = true;
						refreshView.setVisibility(View.GONE);
					} else {
						isMoreItem = false;
						refreshView.setVisibility(View.VISIBLE);
					}
				}
			});

			inforTitles.add(textView);
			

		}

		// If no tab is the market channel, it is looked up in the more list so its URL can follow
		// the city.
		if (!updateMarketUrl) {
			for (Channel channel : moreChanneList) {
				if (marketChannelName.equals(channel.getChannelName())) {					
					marketChannel = channel;
					break;
				}
			}
		}
		updateMoreMarketUrl(marketChannelName);
		
		// Shows the left arrow once the strip is scrolled and hides the right arrow within 2.5
		// pixels of the end. Example: strip 900, visible 640, scrollX 260 gives 260 + 640 - 900 =
		// 0, so the right arrow hides. Returning false lets the scroll view handle the touch.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				scrollX = v.getScrollX();

				if(scrollX > 0){
					navileftImage.setVisibility(View.VISIBLE);
				}
				else{
					navileftImage.setVisibility(View.INVISIBLE);
				}
				
				if(naviStripWidth> dm.widthPixels){
					//右边按钮控制
					if(Math.abs(scrollX + scrollWidth - naviStripWidth) < 2.5){
						naviRightImage.setVisibility(View.INVISIBLE);
					}else{
						naviRightImage.setVisibility(View.VISIBLE);
					}
				}else{
					naviRightImage.setVisibility(View.INVISIBLE);
				}

				
				return false;
			}
		});
		
	}

	/**
	 * Scrolls the strip and sets the arrows 100 ms later on the main thread; with more than five
	 * tabs the arrow pointing away from the scrolled end is shown.
	 */
	public void scrollNavi(final int x, final int y, final boolean isMoreNavi) {
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(x, y);
				if (isMoreNavi) {
					naviRightImage.setVisibility(View.INVISIBLE);
					if (inforTitles.size() > 5) {
						navileftImage.setVisibility(View.VISIBLE);
					}
				} else {
					if (inforTitles.size() > 5) {
						naviRightImage.setVisibility(View.VISIBLE);
					}
					navileftImage.setVisibility(View.INVISIBLE);
				}
			}
		}, 100);
	}

	/**
	 * Marks as selected every tab whose text equals the given tab's text and clears the rest;
	 * pull_to_refresh and getNavigationTextView rely on this flag to find the current tab.
	 */
	public void setViewBg(NavigationTextView textView) {

		for (NavigationTextView view : inforTitles) {
			if (view.getText().equals(textView.getText())) {
				textView.setBackgroundResource(R.drawable.information_top_navi_current);
				
				view.setTextColor(getResources().getColor(R.color.navi_text));
				SkinUtils.setSkin(InformationBrowserActivity.this, view, "information_top_navi_current.png");
				view.setSelected(true);

			} else {
				view.setBackgroundResource(0);
				view.setTextColor(getResources().getColor(R.color.navi_text_all));
				view.setSelected(false);
			}
		}
	}

	/**
	 * Returns the first selected tab, or null before any selection.
	 */
	public NavigationTextView getNavigationTextView() {
		for (NavigationTextView textView : inforTitles) {
			if (textView.isSelected()) {
				return textView;
			}
		}
		return null;
	}

	/**
	 * Returns the first tab with exactly this text, or null; text must not be null.
	 */
	public NavigationTextView getNavigationTextViewByText(String text) {
		for (NavigationTextView textView : inforTitles) {
			if (text.equals(textView.getText())) {
				return textView;
			}
		}
		return null;
	}

	/**
	 * List adapter whose row count is set explicitly rather than read from articleList, so rows
	 * appear only when a handler message raises it. Rows past the end of articleList get the
	 * placeholder image and keep their recycled text.
	 */
	public class InforAdapter extends BaseAdapter {

		private final Drawable defaultDrawable;
		private int count;

		/**
		 * Per-row views; url records the image this row expects, so a late async image for a
		 * recycled row is ignored.
		 */
		public class ViewHolder {
			ImageView cmtImage;
			ImageView writeImage;
			ImageView image;
			ImageView videoImage;
			TextView title;
			TextView pubDate;
			TextView cmtCount;
			String url;
		}

		/**
		 * Starts at 0 rows, then starts the first automatic load and selects the first tab;
		 * inforTitles must hold at least one tab, which the trailing more tab ensures.
		 */
		public InforAdapter() {
			this.count = 0;
			defaultDrawable = InformationBrowserActivity.this.getResources()
					.getDrawable(R.drawable.app_thumb_default_80_60);
			autoLoadData();
			setViewBg(inforTitles.get(0));
		}

		/**
		 * Loads the first tab through the list's refresh animation; the refresh extra, if set, is
		 * used once and cleared.
		 */
		public void autoLoadData() {
			listView.autoRefresh(new MyListView.AutoRefreshListener() {

				@Override
				public void onRefresh() {
					// 自动刷新
					if (refresh) {
						updateInforList(inforTitles.get(0).getTitleUrl(), 0,
								true);
						refresh = false;
					} else {
						updateInforList(inforTitles.get(0).getTitleUrl(), 0,
								false);
					}
				}
			});
		}

		@Override
		public int getCount() {
			return this.count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one article: the thumbnail comes from the file cache, or a placeholder shows
		 * during an async load; the title color follows read state, the video mark follows tags,
		 * and the comment count shows unless the URL is of a kind that hides it. Each bind also
		 * fires the article's view counter when it has one.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			Logs.v("ly", "pos = " + position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.information_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.article_title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.pubDate = (TextView) convertView.findViewById(R.id.article_pubdate);
				holder.cmtImage = (ImageView) convertView.findViewById(R.id.cmt_image);
				holder.cmtCount = (TextView) convertView.findViewById(R.id.cmt_count);
				holder.videoImage = (ImageView) convertView.findViewById(R.id.information_video_tag);
				holder.url = "";
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset before binding because the view may be recycled from another row.
			holder.image.setScaleType(ScaleType.CENTER_CROP);
			holder.image.setImageDrawable(defaultDrawable);

			if (articleList != null && articleList.size() > 0 && position < articleList.size()) {
				ItemInfor info = articleList.get(position);
				if(info.getViewCounter()!=null){
					AdUtils.incCounterAsyn(info.getViewCounter());
				}
				String url = info.getImage();
				holder.url = "";
				if ((url != null) && !"".equals(url)) {
					holder.url = url;
					if (AsyncImageLoader.imageFileCache.containsKey(url)
							&& AsyncImageLoader.imageFileCache.get(url) != null
							&& (new File(AsyncImageLoader.imageFileCache
									.get(url))).exists()) {
						String imagePath = AsyncImageLoader.imageFileCache.get(url);
						Drawable d = AsyncImageLoader
								.getDrawableByFile(new File(imagePath));
						if (d == null) {
							holder.image
									.setImageDrawable(InformationBrowserActivity.this.getResources()
											.getDrawable(R.drawable.app_thumb_default_80_60));
						} else {
							holder.image.setImageDrawable(d);
						}
					} else {
						// The callback checks the holder's current url, since by then the row may
						// show another article; a null image restores the placeholder without that
						// check.
						final ViewHolder capturedHolder = holder;
						AsyncImageLoader.getInstance().loadDrawable(url,
								new ImageCallback() {
									@Override
									public void imageLoaded(Drawable d,
											String imageUrl) {
										if (d == null) {
											capturedHolder.image
													.setImageDrawable(defaultDrawable);
										} else if (capturedHolder.url.equals(imageUrl)) {
											capturedHolder.image.setImageDrawable(d);
										}
									}
								});
					}

				}

				holder.title.setText(info.getTitle());

				if (isRead(info.getId())) {
					ColorStateList textCol = resource.getColorStateList(R.drawable.information_list_item_tittle_look_color);
					if (textCol != null) {
						holder.title.setTextColor(textCol);
					}
					
				} else {
					ColorStateList textCol = resource.getColorStateList(R.drawable.information_list_item_tittle_color);
					if (textCol != null) {
						holder.title.setTextColor(textCol);
					}
				}
				// The video mark shows when the tags contain any of the four listed labels.
				String tags = info.getTags();
				if (tags.contains("游戏视频") || tags.contains("汽车视频") || tags.contains("PC视频") || tags.contains("pc视频")) {
					holder.videoImage.setVisibility(View.VISIBLE);
				} else {
					holder.videoImage.setVisibility(View.GONE);
				}

				holder.pubDate.setText(info.getPubDate());
				if (notDisplayCmtCount(info.getUrl())) {
					setNotDisplayCmtCount(holder);
				} else {
					// A zero count shows a fixed prompt text instead of 0.
					if (info.getCmtCount() == 0) {
						holder.cmtCount.setText("抢沙发");
					} else {
						holder.cmtCount.setText("" + info.getCmtCount());
					}
					setDisplayCmtCount(holder);
				}
			}

			return convertView;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Starts a fresh load of url from page 1. A non-empty URL shows the article list, clears
		 * focus images and rows, resets page counts and the header (gallery only on position 0)
		 * and starts an ArticleUpdateThread for the new generation. An empty URL opens the more
		 * list: a games expandable list loaded in the background for app 8, otherwise the plain
		 * list over moreChanneList. channelIndex is set in both cases.
		 */
		public void updateInforList(String url, int currentPostion,
				boolean isPull) {
			pageNo = 1;
			channelIndex = currentPostion;
			if (!"".equals(url)) {
				moreNaviListLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				focusList = null;
				// The new generation and the cleared lists come together under the lists' lock,
				// so a load still running adds nothing to the new list.
				synchronized (articleList) {
					++updateFlag;
					articleMap.clear();
					articleList.clear();
				}
				isFirstLoadListData = true;
				pageSize = 0;
				topSize = 0;
				if(currentPostion == 0){
					headerView.setVisibility(View.VISIBLE);
					focusGallery.setVisibility(View.VISIBLE);
					pointLayout.setVisibility(View.VISIBLE);
					// One placeholder item until focus images arrive; displayDefaultGallery false
					// keeps the placeholder drawable.
					imageAdapter.setCount(1);	
					displayDefaultGallery = false;
				}else{
					headerView.setVisibility(View.GONE);
					focusGallery.setVisibility(View.GONE);
					pointLayout.setVisibility(View.GONE);	
					progressBar.setVisibility(View.GONE);
				}
					
				
				removeHeaderPointImage();
				InformationBrowserActivity.this.url = url;
				// This thread carries the newest generation, set above, which marks any load still
				// running from the previous tab as stale.
				new Thread(new ArticleUpdateThread(updateFlag)).start();
			} else {
				moreNaviListLayout.setVisibility(View.VISIBLE);
				if(Env.appID==8){
					listView.setVisibility(View.GONE);
					moreListView.setVisibility(View.GONE);
					expandablelistView.setVisibility(View.VISIBLE);
					new GamesNaviMoreThread().start();
				}else{
					expandablelistView.setVisibility(View.GONE);
					listView.setVisibility(View.INVISIBLE);
					naviMoreAdapter.setCount(moreChanneList.size());
					moreListView.setAdapter(naviMoreAdapter);						
				}
			}
	
		}

		/**
		 * True for a null URL or one containing any listed fragment; those rows hide the comment
		 * count and its icon.
		 */
		boolean notDisplayCmtCount(String url) {
			if (url == null) {
				return true;
			}
			if (url.contains("product-detail")) {
				return true;
			} else if (url.contains("album-photo")) {
				return true;
			} else if (url.contains("bbs-topics")) {
				return true;
			} else if (url.contains("bbs-topic")) {
				return true;
			} else if (url.contains("brand")) {
				return true;
			} else if (url.contains("serial")) {
				return true;
			} else if (url.contains("model")) {
				return true;
			}
			return false;
		}

		void setNotDisplayCmtCount(ViewHolder holder) {
			holder.cmtCount.setVisibility(View.GONE);
			holder.cmtImage.setVisibility(View.GONE);
		}

		void setDisplayCmtCount(ViewHolder holder) {
			holder.cmtCount.setVisibility(View.VISIBLE);
			holder.cmtImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Adapter for the more list; its count comes from setCount, and positions past moreChanneList
	 * keep their recycled title.
	 */
	public class NaviMoreAdapter extends BaseAdapter {

		class ViewHolder {
			TextView title;
			TextView extraText;
		}

		private int count;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.information_more_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.navi_title);
				viewHolder.extraText = (TextView) convertView
						.findViewById(R.id.extra);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The extra label shows for only one channel name and is hidden first because rows are
			// recycled.
			viewHolder.extraText.setVisibility(View.GONE);
			
			if (position <= moreChanneList.size() - 1) {
				String channelName = moreChanneList.get(position).getChannelName();
				viewHolder.title.setText(channelName);
				
				if(channelName.equals("超极本")){
					viewHolder.extraText.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}

	/**
	 * Gallery adapter reporting Integer.MAX_VALUE items so the gallery scrolls without end;
	 * getView maps a position onto focusList by modulo. position remembers the last index asked
	 * for, which getPos returns.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private int count;
		private int position;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			this.position = position;
			return position;
		}

		public long getItemId(int position) {
			this.position = position;
			return position;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getPos() {
			return position;
		}

		/**
		 * Builds a new image each time, sized to the screen width at a 640:330 ratio. Example: 720
		 * pixels wide gives 720 * 330 / 640 = 371 high. Before focus data it shows the
		 * placeholder; after, it shows the cached file, or the placeholder while the image loads.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView image = new ImageView(mContext);

			image.setScaleType(ScaleType.FIT_XY);

			Gallery.LayoutParams ip = new Gallery.LayoutParams(
					dm.widthPixels, dm.widthPixels * 330 / 640);
			image.setLayoutParams(ip);
			image.setAdjustViewBounds(false);

			if (!displayDefaultGallery) {
				image.setImageDrawable(InformationBrowserActivity.this.getResources()
						.getDrawable(R.drawable.app_thumb_default_640_330));
			} else {
				if (focusList != null) {
					int n = focusList.size();
					int p = position < 0 ? position + focusList.size()
							: position;
					int pos = p % n;
					ImageAdapter.this.position = pos;
					ItemInfor info = focusList.get(pos);
					if(info.getViewCounter()!=null){
						AdUtils.incCounterAsyn(info.getViewCounter());
					}
					
					String url = info.getImage();
					if (AsyncImageLoader.imageFileCache.containsKey(url)
							&& AsyncImageLoader.imageFileCache.get(url) != null
							&& (new File(AsyncImageLoader.imageFileCache
									.get(url))).exists()) {
						String imagePath = AsyncImageLoader.imageFileCache
								.get(url);
						Drawable d = AsyncImageLoader
								.getDrawableByFile(new File(imagePath));
						if (d == null) {
							image.setImageDrawable(InformationBrowserActivity.this.getResources().getDrawable(
											R.drawable.app_thumb_default_640_330));
						} else {
							image.setImageDrawable(d);
						}
					} else {
						image.setImageDrawable(InformationBrowserActivity.this.getResources()
								.getDrawable(R.drawable.app_thumb_default_640_330));
						// The progress bar is not shown while image 0 loads.
						if(pos != 0){
							progressBar.setVisibility(View.VISIBLE);
						}
						
						AsyncImageLoader.getInstance().loadDrawable(
								info.getImage(), new ImageCallback() {

									@Override
									public void imageLoaded(Drawable d,
											String imageUrl) {
										if(pos != 0){
											progressBar.setVisibility(View.GONE);
										}
										if (d == null) {
											image.setImageDrawable(InformationBrowserActivity.this.getResources()
													.getDrawable(R.drawable.app_thumb_default_640_330));
										} else {
											image.setImageDrawable(d);
										}
									}
								});
						// The item's counter fires only when its image was not yet cached.
						if(info.getCounter()!=null){
							AdUtils.incCounterAsyn(info.getCounter());
						}
						
					}
				} else {
					image.setImageDrawable(InformationBrowserActivity.this.getResources().getDrawable(
							R.drawable.app_thumb_default_640_330));
				}
			}
			return image;
		}

	}

	/**
	 * Toggles the bottom popup menu anchored to the main layout.
	 */
	public void showOrHideMenuView() {
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
		} else {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Inflates the menu (another layout for app 7, with the same ids), sizes its six items as
	 * squares of a quarter of the screen width and wires a pressed look plus one shared click
	 * listener. Example: 720 pixels gives 180 by 180 items.
	 */
	public void registerMenu() {
		View view = null;
		if (Env.appID == 7) {
			view = mInflater.inflate(R.layout.pclady_information_menu, null);
			mPopupWindow =  new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			view = mInflater.inflate(R.layout.information_menu, null);
			mPopupWindow =  new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
		}
		favoriteMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_favorite);
		favoriteMenu.setOnClickListener(listener);

		
		refreshMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_refresh);
		offineDownloadMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_offine_download);
		customChannelMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_custom_channel);
		settingMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_setting);
		searchMenu = (RelativeLayout) view.findViewById(R.id.information_menu_child_search);
		menuTopLayout = (LinearLayout) view.findViewById(R.id.information_menu_top_layout);

		refreshMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		offineDownloadMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		customChannelMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		settingMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		searchMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		favoriteMenu.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 4, dm.widthPixels / 4));
		
		//刷新
		refreshText = (TextView) view.findViewById(R.id.information_menu_child_refresh_text);
		refreshImage = (ImageView)view.findViewById(R.id.information_menu_child_refresh_icon);

		// ACTION_DOWN switches to the selected icon, white text and highlighted background,
		// ACTION_UP switches back; returning false lets the click still reach listener. The other
		// five items work the same way.
		refreshMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					refreshText.setTextColor(Color.BLACK);
					refreshImage.setImageResource(R.drawable.app_menu_refresh);
					refreshMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					refreshText.setTextColor(Color.WHITE);
					refreshImage.setImageResource(R.drawable.app_menu_refresh_selected);
					refreshMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});

		// 离线下载
		downloadText = (TextView) view.findViewById(R.id.information_menu_child_offine_download_text);
		downloadImage = (ImageView)view.findViewById(R.id.information_menu_child_offine_download_icon);

		offineDownloadMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					downloadText.setTextColor(Color.BLACK);
					downloadImage.setImageResource(R.drawable.app_menu_offline_download);
					offineDownloadMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					downloadText.setTextColor(Color.WHITE);
					downloadImage.setImageResource(R.drawable.app_menu_offline_download_selected);
					offineDownloadMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});

		// 搜索
		searchText = (TextView) view.findViewById(R.id.information_menu_child_search_text);
		searchImage = (ImageView)view.findViewById(R.id.information_menu_child_search_icon);

		searchMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					searchText.setTextColor(Color.BLACK);
					searchImage.setImageResource(R.drawable.app_menu_search);
					searchMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					searchText.setTextColor(Color.WHITE);
					searchImage.setImageResource(R.drawable.app_menu_search_selected);	
					searchMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});
		
		//我的收藏
		favoriteText = (TextView) view.findViewById(R.id.information_menu_child_favorite_text);
		favoriteImage = (ImageView)view.findViewById(R.id.information_menu_child_favorite_icon);

		favoriteMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					favoriteText.setTextColor(Color.BLACK);
					favoriteImage.setImageResource(R.drawable.app_menu_favorite);
					favoriteMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					favoriteText.setTextColor(Color.WHITE);
					favoriteImage.setImageResource(R.drawable.app_menu_favorite_selected);	
					favoriteMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});
		
		//自定义频道
		channelText = (TextView) view.findViewById(R.id.information_menu_child_custom_channel_text);
		channelImage = (ImageView) view.findViewById(R.id.information_menu_child_custom_channel_icon);

		customChannelMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					channelText.setTextColor(Color.BLACK);
					channelImage.setImageResource(R.drawable.app_menu_custom_channel);
					customChannelMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					channelText.setTextColor(Color.WHITE);
					channelImage.setImageResource(R.drawable.app_menu_custom_channel_selected);
					customChannelMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});

		//设置
		settingText = (TextView)view.findViewById(R.id.information_menu_child_setting_text);
		settingImage = (ImageView)view.findViewById(R.id.information_menu_child_setting_icon);

		settingMenu.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					settingText.setTextColor(Color.BLACK);
					settingImage.setImageResource(R.drawable.app_menu_setting);
					settingMenu.setBackgroundResource(R.drawable.information_menu_item_background_default_new);
				} else if(event.getAction() == MotionEvent.ACTION_DOWN){
					settingText.setTextColor(Color.WHITE);
					settingImage.setImageResource(R.drawable.app_menu_setting_selected);
					settingMenu.setBackgroundResource(R.drawable.information_menu_item_background_current);
				}
				return false;
			}
		});

		
		refreshMenu.setOnClickListener(listener);
		offineDownloadMenu.setOnClickListener(listener);
		customChannelMenu.setOnClickListener(listener);
		settingMenu.setOnClickListener(listener);
		searchMenu.setOnClickListener(listener);
		menuTopLayout.setOnClickListener(listener);
		mPopupWindow.setAnimationStyle(R.style.menuPopupWindowAnimation);

	}
	
	/**
	 * True while the more tab is shown; the menu's refresh does nothing then.
	 */
	private boolean isMoreItem = false;
	/**
	 * Shared click listener for the menu items. Every branch ends by dismissing the popup; a tap
	 * on the top layout only dismisses it. Channel editing passes backFlag 1 when the more list is
	 * visible and 2 otherwise, and clears the tab strip.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.information_menu_child_refresh) {
				if (!isMoreItem) {
					autoFreresh();
				}
			} else if (id == R.id.information_menu_child_offine_download) {
				down();
			} else if (id == R.id.information_menu_child_custom_channel) {
				Intent intent = new Intent();
				if(Env.appID==8){
					intent.setClass(InformationBrowserActivity.this, GameCustomChannelActivity.class);
				}else{
					intent.setClass(InformationBrowserActivity.this,CustomChannelActivity.class);
				}
				Bundle bundle = new Bundle();
				int backFlag = moreNaviListLayout.getVisibility() == View.VISIBLE ? 1 : 2;
				bundle.putInt("backFlag", backFlag);
				intent.putExtras(bundle);
				startActivity(intent);
				layout.removeAllViews();
			} else if (id == R.id.information_menu_child_favorite) {
				Intent intent = new Intent(InformationBrowserActivity.this, MoreFavoriteActivity.class);
				startActivity(intent);
			} else if (id == R.id.information_menu_child_setting) {
				Intent intent = new Intent(InformationBrowserActivity.this, PconlineSetting.class);
				startActivity(intent);
			} else if (id == R.id.information_menu_child_search) {
				Intent intent = new Intent(InformationBrowserActivity.this, InformationCategorySearchResultActivity.class);
				startActivity(intent);
			} else if (id == R.id.information_menu_top_layout) {
				mPopupWindow.dismiss();
			}
			mPopupWindow.dismiss();

		}
	};

	/**
	 * Starts offline download only with a network state other than 0 and mounted external storage.
	 * State 2 first asks for confirmation in a dialog about mobile-network traffic; other states
	 * start at once.
	 */
	public void down() {
		if (NetworkUtils.getNetworkState(getApplicationContext()) != 0) {
			// Offline download needs external storage.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if(NetworkUtils.getNetworkState(getApplicationContext()) == 2){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setMessage("你现在处于非Wi-Fi网络，执行离线下载会导致较大流量，确认继续吗？")
			        	.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
			    			offlineDownload();
			    		}
			    	})
			    		.setNegativeButton("不", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
			    			dialog.cancel();
			    		}
			    	});
					builder.create().show();
				}else{
					offlineDownload();
				}
			} else {
				Toast.makeText(getApplicationContext(), "离线下载失败，请插入SD卡", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 开启离线下载服务
	private void offlineDownload() {
		// While OfflineDownload.switcher is set, a toast is shown instead of a second start.
		if (!OfflineDownload.switcher) {
			Intent intent = new Intent(this, OfflineService.class);
			intent.putExtra("type", OfflineService.HAND);
			startService(intent);
		} else {
			Toast.makeText(getApplicationContext(), "已经在下载中.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Games more list, shown instead of the plain more list for app 8.
	 */
	private ExpandableListView expandablelistView;

	/** Job for sending fling messages periodically. */
	final ImageTaskForFocusGallery imageTask = new ImageTaskForFocusGallery();

	/**
	 * Auto-play step run on the scheduler thread: it picks the next gallery position, pauses 100
	 * ms, then sends it to myHandler, which selects it on the main thread. An interrupt during the
	 * pause is caught, so the message is still sent.
	 */
	class ImageTaskForFocusGallery extends TimerTask {

		@Override
		public void run() {
			curPos = focusGallery.getSelectedItemPosition() + 1;
			sleep();
			sendMsg();
		}

		private void sleep() {
			try {
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Auto-play waits 12 seconds before the first step and 12 seconds between steps.
	 */
	private final static int FOCUS_IMAGE_DELAY_SECONDS = 12;
	private final static int FOCUS_IMAGE_PERIOD_SECONDS = 12;

	/**
	 * Handle of the scheduled auto-play; null when none is scheduled.
	 */
	ScheduledFuture<?> future = null;
	ScheduledExecutorService timer;

	/**
	 * Set by the first gallery message once focus images are in; onResume restarts auto-play only
	 * then.
	 */
	private volatile boolean alreadyDownImageForGallery = false;

	/** 取消自动切换焦点图播放的任务 */
	private void cancel() {
		// Cancelling with true also interrupts a step that is running.
		if (future != null) {
			future.cancel(true);
			future = null;
		}
	}

	/**
	 * Lets only the first gallery message install the adapter and start auto-play.
	 */
	private boolean isFirst = true;

	/**
	 * 焦点图自动播放
	 */
	private void executeAutoFling() {
		// Cancels any earlier schedule first, so only one auto-play runs. After onDestroy the
		// scheduler is shut down, so nothing is scheduled, and a rejected schedule is ignored.
		cancel();
		try {
			if (!timer.isShutdown()) {
				future = timer.scheduleAtFixedRate(imageTask,
						FOCUS_IMAGE_DELAY_SECONDS, FOCUS_IMAGE_PERIOD_SECONDS,
						TimeUnit.SECONDS);
			}
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * Total width of the tab strip, reset and summed in updateNaviView.
	 */
	int naviStripWidth = 0;
	
}
