/*
 * Shows the article list of one channel whose name, URL, id and advert arrive as intent extras,
 * and opens an article when a row is tapped. onCreate calls updateListView, which wires the views
 * and listeners and creates InforAdapter; the adapter's constructor starts an automatic refresh.
 * Each refresh runs updateThread on a new background thread, which downloads or reads the cached
 * JSON and posts a coded message to myHandler, and myHandler swaps articleList and the row count
 * on the UI thread. Read history per column comes from ArticleHisDBHelper and colours the titles.
 * For the "行情" channel a city button rebuilds channelUrl from INFOR_INTER_PREFIX and the chosen
 * city's channel id.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.ArticleHisDBHelper;
import cn.com.fentara.android.common.utils.HttpUtils;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InformationMoreItemActivity extends BaseActivity {

	/**
	 * Tag for the error logs written by updateThread.
	 */
	private static final String TAG = InformationMoreItemActivity.class
			.getSimpleName();

	/**
	 * 列表数据
	 */
	private List<HttpLoad.ItemInfor> articleList;

	/**
	 * 头条新闻列表适配器
	 */
	private InforAdapter inforAdapter;

	/**
	 * 头条新闻列表
	 */
	private MyListView listView;

	/**
	 * 头条新闻列表每页数量
	 */
	private int pageSize;

	/**
	 * 标志是否是第一次加载
	 */
	private boolean isFirstLoadListData;

	/**
	 * 加载更多动画
	 */
	private View footerView;

	/**
	 * 加载更多内容区域
	 */
	private View footLayout;

	/**
	 * 标志脚标是否展现，默认展现
	 */
	private boolean footerViewIsVisible = true;

	private boolean scrollAble;

	private LayoutInflater mInflater;

	/**
	 * 频道名
	 */
	private String channelName;
	private TextView channelNameView;
	private String channelUrl;
	/**
	 * 是否是刷新数据操作
	 */
	private boolean isRefresh;

	/**
	 * 最后一条显示的记录索引
	 */
	private int lastItem;

	private String selectedChannelId;

	private String channelAdvert;

	/**
	 * 垂询城市
	 */
	private List<Channel> citylList;

	/**
	 * 当前请求城市
	 */
	private Channel selectCity;

	/**
	 * 全国城市名
	 */
	private static final String wholeCountryName = "全国";

	public static final int INFORMATION_ARTICLE = 0x01;
	/**
	 * Static, so it is read once when the class loads; getMarketUrlByCity appends "/" and the city
	 * channel id to it.
	 */
	private static String INFOR_INTER_PREFIX = Config
			.getInterface("intf-mrobot-article-list");
	private LinearLayout marketChannelLayout = null;
	private Button marketChannelButton = null;

	// 记录用户访问记录
	private List<String> lookArticleIds;
	/**
	 * Replaced by the "channelId" extra in updateListView; it is the key for both reading and
	 * inserting the read history.
	 */
	private String nowColumnId = "00";

	private Resources resource = null;
	private DisplayMetrics dm = null;

	private ProgressBar listProgressBar = null;
	private ImageView refreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_more_item_activity);
		mInflater = getLayoutInflater();
		resource = getBaseContext().getResources();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be true before updateListView runs, because creating the adapter there starts the
		// first load, and getView draws blank rows until message 0 clears this flag.
		isFirstLoadListData = true;

		updateListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-更多文章列表");
		// Reloads the read ids on every resume, so an article opened from this list shows the read
		// title colour on return; onItemClick records the visit before the article opens.
		lookArticleIds = ArticleHisDBHelper.getLookArticlesByColumn(nowColumnId);
		// No adapter is made without a channel name and URL (updateListView).
		if (inforAdapter != null)
			inforAdapter.notifyDataSetChanged();
	}

	/**
	 * 异步加载更多数据
	 */
	public void loadListItemAsy() {

		// Both branches set the count to the full list size, but only when the count already
		// covered the whole list is the footer hidden; then footerViewIsVisible goes false and
		// onScrollStateChanged stops calling this. Message 0 sets the count to the list size, so
		// after a load of 20 articles the first call here takes the else branch.
		if (inforAdapter.getCount() < articleList.size()) {
			inforAdapter.setCount(articleList.size());
		} else {
			inforAdapter.setCount(articleList.size());
			footLayout.setVisibility(View.GONE);
			footerViewIsVisible = false;
		}
		inforAdapter.notifyDataSetChanged();
	}

	public class InforAdapter extends BaseAdapter {

		private int count;
		/**
		 * One shared placeholder, loaded when the adapter is built and used for empty, failed or
		 * pending images.
		 */
		private final Drawable defaultDrawable = getResources().getDrawable(
				R.drawable.app_thumb_default_80_60);

		public InforAdapter() {
			// Needs listView to be set already, which updateListView does before it creates the
			// adapter.
			autoLoad();
		}

		// 每次进到新闻第一次新闻资讯列表时自动刷新,
		private void autoLoad() {
			listView.autoRefresh(new MyListView.AutoRefreshListener() {

				@Override
				public void onRefresh() {
					// false lets the first load be served from the cache through
					// downloadWithCache, unlike the refresh button and pull-to-refresh, which pass
					// true.
					updateInforList(false);
				}

			});
		}

		@Override
		public int getCount() {
			// The row count is kept apart from articleList, which is why getView checks the
			// position against the list size.
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the article; the click handler reads articleList itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.information_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.article_title);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.pubDate = (TextView) convertView
						.findViewById(R.id.article_pubdate);
				holder.cmtCount = (TextView) convertView
						.findViewById(R.id.cmt_count);
				holder.cmtImage = (ImageView) convertView
						.findViewById(R.id.cmt_image);
				holder.url = "";
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled view still holds the previous row's image, so the placeholder is set
			// before binding.
			holder.image.setImageDrawable(defaultDrawable);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (!isFirstLoadListData) {
				// Rows past the end of articleList keep only the placeholder image and whatever
				// text the recycled view held.
				if (position <= articleList.size() - 1) {

					String image = articleList.get(position).getImage();
					if (image != null && !"".equals(image)) {
						holder.url = image;
						// A cache hit needs a non-null path whose file still exists; the file is
						// then decoded at once on the UI thread, and a failed decode falls back to
						// the placeholder.
						if (AsyncImageLoader.imageFileCache
								.containsKey(image)
								&& AsyncImageLoader.imageFileCache.get(image) != null
								&& new File(AsyncImageLoader.imageFileCache
										.get(image)).exists()) {

							String imagePath = AsyncImageLoader.imageFileCache
									.get(image);
							Drawable drawableByFile = AsyncImageLoader
									.getDrawableByFile(new File(imagePath));
							if (drawableByFile == null) {
								holder.image
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.app_thumb_default_80_60));
							} else {

								holder.image.setImageDrawable(drawableByFile);
							}
						} else {
							holder.image.setImageDrawable(defaultDrawable);
							// holder.url records the image this view wants now; the callback
							// applies a drawable only if that URL still matches, so a view
							// recycled to another row before the download ends keeps its new
							// image. A null drawable sets the placeholder without that check.
							final ViewHolder capturedHolder = holder;
							AsyncImageLoader.getInstance().loadDrawable(
									articleList.get(position).getImage(),
									new AsyncImageLoader.ImageCallback() {

										@Override
										public void imageLoaded(
												Drawable imageDrawable,
												String callbackImageUrl) {

											if (imageDrawable == null) {
												capturedHolder.image
														.setImageDrawable(defaultDrawable);
											} else {

												if (capturedHolder.url
														.equals(callbackImageUrl)) {
													capturedHolder.image
															.setImageDrawable(imageDrawable);
												}

											}

										}

									});
						}
					} else {
						// Clearing url makes any pending callback for this view's earlier image
						// mismatch and be dropped.
						holder.url = "";
						holder.image.setImageDrawable(getResources()
								.getDrawable(R.drawable.app_thumb_default_80_60));
					}
					holder.title.setText(articleList.get(position).getTitle());
					// Unread and read articles get different title colour lists; isRead compares
					// the id with lookArticleIds.
					if (!isRead(articleList.get(position).getId())) {
						ColorStateList csl = resource
								.getColorStateList(R.drawable.information_list_item_tittle_color);
						if (csl != null) {
							holder.title.setTextColor(csl);
						}
					} else {
						ColorStateList csl = resource
								.getColorStateList(R.drawable.information_list_item_tittle_look_color);
						if (csl != null) {
							holder.title.setTextColor(csl);
						}
					}
					holder.pubDate.setText(articleList.get(position).getPubDate());

					// For example a URL containing "bbs-topic" or "album-photo" hides the count
					// and its icon; a visible count of 0 shows "抢沙发" instead of a number.
					if (notDisplayCmtCount(articleList.get(position).getUrl())) {
						Log.v("devtag", "" + articleList.get(position).getUrl());
						setNotDisplayCmtCount(holder);
					} else {
						if (articleList.get(position).getCmtCount() == 0) {
							holder.cmtCount.setText("抢沙发");
						} else {
							holder.cmtCount.setText(articleList.get(position)
									.getCmtCount()
									+ "");
						}
						setDisplayCmtCount(holder);
					}
				}
			} else {
				holder.title.setText("");
				holder.image.setImageDrawable(getResources().getDrawable(
						R.drawable.app_thumb_default_80_60));
				holder.image.setBackgroundDrawable(null);
				holder.pubDate.setText("");
				setNotDisplayCmtCount(holder);
			}
			return convertView;
		}

		void setDisplayCmtCount(ViewHolder holder) {
			holder.cmtCount.setVisibility(View.VISIBLE);
			holder.cmtImage.setVisibility(View.VISIBLE);
		}

		void setNotDisplayCmtCount(ViewHolder holder) {
			holder.cmtCount.setVisibility(View.GONE);
			holder.cmtImage.setVisibility(View.GONE);
		}

		public void updateInforList(boolean isRefresh) {
			// Nothing happens when channelUrl is the empty string; otherwise the flag goes to the
			// activity field that updateThread reads, and each call starts a new thread.
			if (!"".equals(channelUrl)) {
				scrollAble = true;
				InformationMoreItemActivity.this.isRefresh = isRefresh;
				new Thread(updateThread).start();
			}
		}

		boolean notDisplayCmtCount(String url) {
			// A null URL also hides the count; "bbs-topic" already matches any URL that contains
			// "bbs-topics".
			if (url == null || url.contains("product-detail")
					|| url.contains("album-photo")
					|| url.contains("bbs-topics") || url.contains("bbs-topic")
					|| url.contains("brand") || url.contains("serial")
					|| url.contains("model")) {
				return true;
			}
			return false;
		}

		class ViewHolder {
			TextView title;
			ImageView image;
			TextView pubDate;
			TextView cmtCount;
			ImageView cmtImage;
			String url;
		}
	}

	public void updateListView() {

		channelNameView = (TextView) findViewById(R.id.information_more_channel_name);
		listView = (MyListView) findViewById(R.id.information_more_listview);
		Bundle bundle = this.getIntent().getExtras();
		// Reads four extras: channelName and channelUrl decide whether an adapter is made,
		// channelId keys the history, and channelAdvert is passed on to the article screen.
		channelName = bundle.getString("channelName");
		channelUrl = bundle.getString("channelUrl");
		selectedChannelId = bundle.getString("channelId");
		nowColumnId = selectedChannelId;
		lookArticleIds = ArticleHisDBHelper.getLookArticlesByColumn(nowColumnId);
		channelAdvert = bundle.getString("channelAdvert");
		listView.setFadingEdgeLength(0);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				// The adapter is null when the channel name or URL was missing, so the refresh
				// then does nothing.
				if (inforAdapter != null)
					inforAdapter.updateInforList(true);

			}
		});
		listProgressBar = (ProgressBar) findViewById(R.id.information_more_item_loadprogress);
		refreshView = (ImageView) findViewById(R.id.information_more_refresh_btn);
		marketChannelLayout = (LinearLayout) findViewById(R.id.information_market_channel_moreitem_layout);
		marketChannelButton = (Button) findViewById(R.id.information_market_channel_more_city_btn);
		// Only the "行情" channel shows the city switch; initCity sets the button label but leaves
		// channelUrl as passed in until a city is picked.
		if (channelName.equals("行情")) {
			// 显示切换城市按钮
			marketChannelLayout.setVisibility(View.VISIBLE);
			initCity();
		} else {
			marketChannelLayout.setVisibility(View.GONE);
		}

		// The footer is added before the adapter is set near the end of this method; older Android
		// versions reject addFooterView after setAdapter.
		addFooterView();
		marketChannelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCity();
			}

		});

		// 添加列表视图点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (articleList != null && articleList.size() > 0) {
					// Positions are shifted by one against articleList: position 1 opens
					// articleList.get(0).
					HttpLoad.ItemInfor itemInfor = articleList.get(position - 1);
					ArticleHisDBHelper
							.insertLookHistory(nowColumnId, itemInfor.getId());
					Intent intent = new Intent();
					intent.setClass(InformationMoreItemActivity.this,
							InformationArticleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", itemInfor.getId());
					bundle.putString("channelName", channelName);
					bundle.putString("channelId", selectedChannelId);
					bundle.putString("channelAdvert", channelAdvert);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inforAdapter != null)
					inforAdapter.updateInforList(true);

			}
		});

		// 给列表添加滚动事件监听器
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// With firstVisibleItem 15 and visibleItemCount 7 this gives 20, which matches an
				// adapter count of 20, so stopping there triggers loadListItemAsy.
				lastItem = firstVisibleItem + visibleItemCount - 2;
				listView.firstItemIndex = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more stops once the footer was hidden or when no adapter exists.
				if (!footerViewIsVisible || inforAdapter == null) {
					return;
				}
				// 当滚动条停止滚动时载入更多信息
				if (inforAdapter.getCount() == lastItem
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& articleList != null && articleList.size() > 0) {
					loadListItemAsy();
				}
			}
		});

		// Without a non-empty name and URL no adapter is set, so the list stays empty and both
		// refresh actions do nothing.
		if (channelName != null && !"".equals(channelName) && channelUrl != null && !"".equals(channelUrl)) {
			channelNameView.setText(channelName);
			inforAdapter = new InforAdapter();
			listView.setAdapter(inforAdapter);
			listView.setSelection(0);
		}
		
	}

	/** 添加更多触发点 */
	public void addFooterView() {
		footerView = mInflater.inflate(R.layout.information_list_footer, null);
		footLayout = footerView.findViewById(R.id.footer_layout);

		// Added as not selectable, so taps on the footer do not reach onItemClick.
		listView.addFooterView(footerView, null, false);

		// Hidden until a successful load, when myHandler shows it again.
		footLayout.setVisibility(View.GONE);
	}

	/**
	 * 切换城市
	 */
	public void changeCity() {
		Intent intent = new Intent();
		intent.setClass(this, InformationSelectCityActivity.class);
		// onActivityResult does not check the request code, only RESULT_OK.
		startActivityForResult(intent, 0);
	}

	public void dispalyCity(String city_name) {
		// A null or empty name falls back to "全国" for the label and the lookup.
		if (city_name == null || "".equals(city_name)) {
			city_name = wholeCountryName;
		}
		marketChannelButton.setText(city_name + "行情");
		// When the name is not in citylList, a new Channel carrying only the name is used.
		selectCity = getSelectChannel(city_name);
		if (selectCity == null) {
			// 如果查询不到城市默认显示全国
			selectCity = new Channel();
			selectCity.setChannelName(wholeCountryName);
		}
	}

	/**
	 * 请求城市参数
	 */
	public String getMarketUrlByCity() {
		// Needs selectCity, so dispalyCity must have run first; the result is the prefix, a "/"
		// and the city's channel id.
		return INFOR_INTER_PREFIX + "/" + selectCity.getChannelId();
	}

	/**
	 * 获取用户选择城市对应的channel对象
	 */
	public Channel getSelectChannel(String name) {
		// Linear scan on the exact name; the first match wins, and citylList must have been filled
		// by initCity.
		for (Channel channel : citylList) {
			if (name.equals(channel.getChannelName())) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * 初始化城市列表
	 */
	public void initCity() {
		citylList = ChannelUtils
				.getClientChannelByIndex(this, 3);
		String city_name = ChannelUtils.getCacheCity();
		// When Env.appID is 7, the button label and selectCity stay unset.
		if (Env.appID != 7) {
			dispalyCity(city_name);
		}
	}

	/**
	 * 异步加载头条新闻列表子线程
	 */
	Runnable updateThread = new Runnable() {

		public void run() {
			Map<String, List<HttpLoad.ItemInfor>> itemInforMap = null;
			File file = null;
			boolean hasException = false;
			try {
				// A failed download falls back to the cached file whatever its age; only when that
				// also fails does message 2 go out.
				file = HttpUtils.downloadWithCache(channelUrl, 1, 3600, isRefresh);
			} catch (Exception e) {
				hasException = true;
				Log.e(TAG, "load json(" + channelUrl + ") error");
				e.printStackTrace();
				try {
					file = HttpUtils.getCacheIgnoreExpire(channelUrl);
					if (file != null) {
						hasException = false;
					} else {
						hasException = true;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					hasException = true;
				} catch (Exception e1) {
					e1.printStackTrace();
					hasException = true;
				}
			}
			// Message codes: 0 loaded, 1 nothing new (an empty or missing "articleList"), 2 network
			// failure, 3 JSON parse failure.
			if (hasException) {
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
			} else {
				// A parse error leaves the map null, which sends message 3.
				String jsonStr = HttpLoad.getJsonStrByFile(file);
				try {
					itemInforMap = HttpLoad.getItemInforMap(jsonStr);
				} catch (JSONException e) {
					Log.e(TAG, "prase json error");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(TAG, "load jsonstring error");
					e.printStackTrace();
				}
				if (itemInforMap == null) {
					Message msg = new Message();
					msg.what = 3;
					myHandler.sendMessage(msg);
				} else {

					// The new list goes with message 0 to myHandler, which replaces articleList and
					// the adapter count together on the UI thread.
					List<HttpLoad.ItemInfor> list = itemInforMap.get("articleList");

					if (list != null && list.size() > 0) {
						// Written on the worker thread before the message is sent; myHandler uses
						// it as the new row count.
						pageSize = list.size();
						Message msg = new Message();
						msg.what = 0;
						msg.obj = list;
						myHandler.sendMessage(msg);
					} else {
						// Message 1 has no case in myHandler, so it only ends the refresh
						// animation and keeps the current list.
						myHandler.sendEmptyMessage(1);
					}
				}
			}
		}
	};

	/** 刷新数据Handler */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code, so the refresh indicator ends on failures too.
			listView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// The list and the count are replaced together on the UI thread, then the list
				// scrolls to the top and the footer shows again, which turns load-more back on.
				articleList = (List<HttpLoad.ItemInfor>) msg.obj;
				inforAdapter.setCount(pageSize);
				inforAdapter.notifyDataSetChanged();

				listView.setSelection(0);

				footLayout.setVisibility(View.VISIBLE);
				footerViewIsVisible = true;

				if (isFirstLoadListData) {
					isFirstLoadListData = false;
				}
				break;
			case 2:
				Toast.makeText(InformationMoreItemActivity.this,
						getString(R.string.hit_network_failure),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(InformationMoreItemActivity.this,
						getString(R.string.hit_prase_json_failure),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	/**
	 * intent 返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The city comes from ChannelUtils' cache, not from the returned Intent.
			String city_name = ChannelUtils.getCacheCity();
			updateSelectCity(city_name);
		}

	}

	public void updateSelectCity(String city) {
		dispalyCity(city);
		// The new city URL replaces channelUrl, and the refresh passes true so the request goes
		// out instead of being served from the cache.
		channelUrl = getMarketUrlByCity();
		if (inforAdapter != null)
			inforAdapter.updateInforList(true);
		listView.setSelection(0);
	}

	private boolean isRead(String articleId) {
		// Linear scan with equals; lookArticleIds is filled in updateListView and again in
		// onResume.
		int hitSize = lookArticleIds.size();
		for (int i = 0; i < hitSize; i++) {
			if (lookArticleIds.get(i).equals(articleId)) {
				return true;
			}
		}
		return false;
	}
}
