/*
 * Shows a paged list of articles for one car series. onCreate reads carSerialId from the intent,
 * builds the first page URL and asks OnlineApiService to download it, with MyHandler as the target
 * for the result. handleSuccess passes the response and the current list to the service, then
 * updates pageCount, the row list and the adapter count. The scroll listener asks for the next
 * page when the list is idle at its end, showing the footer until the reply arrives. Tapping a row
 * opens InformationArticleActivity with that article's id.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.onlineproduct.Logs;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.common.utils.Collects;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONObject;

public class CarSeriesArticleActivity extends BaseActivity {
	
	private static final String TAG = CarSeriesArticleActivity.class.getSimpleName();
	/**
	 * Holds the last parsed page info and is handed back to the service with every new response.
	 */
	private CarArticleInfo articleInfo = new CarArticleInfo();
	private OnlineApiService service;
	/**
	 * Rows the adapter reads by position; each response replaces this with the list taken from
	 * articleInfo.
	 */
	private List<CarArticleInfo.CarArticleListInfo> articleListInfos = Collects.newArrayList();
	private String carSerialId;
	private String jsonUrl;
	private ListView articleListView;
	private Context context;
	private ProgressBar progsBar;
	private TextInfoAdapter articleAdapter;
	/**
	 * Total page count parsed from the last response; the scroll listener only pages while pageNo
	 * is below it.
	 */
	private int pageCount;
	/**
	 * 1-based number of the last requested page; the scroll listener raises it before initJSONUrl
	 * builds the next URL.
	 */
	private volatile int pageNo = 1;
	/**
	 * Set once a response has no rows, so onResume shows the empty notice again.
	 */
	private boolean showDateEmptyToast;
	private LinearLayout footLayout;
	private MyHandler mHandler;

	/**
	 * Adapter position of the last visible row, footer included, kept by onScroll.
	 */
	private int lastItemPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The service and the context are set before super.onCreate; the adapter and the click
		// listener inflate and build their intents with this context.
		service = OnlineApiService.getInstance(this);
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_series_article_activity);
		initListView();
		getCarSerialId();
		// Created after initListView because the handler needs the progress bar found there.
		mHandler = new MyHandler(this, progsBar);
		// Must follow getCarSerialId, since the URL embeds the id; pageNo is still 1 here, so the
		// first request asks for pageNo=1&pageSize=10.
		initJSONUrl();
		service.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
	}

	/**
	 * handleSuccess is the only override; the handler is the target of every download this screen
	 * starts.
	 */
	private class MyHandler extends MyBaseHandler {
		protected MyHandler(Context context, ProgressBar progsBar) {
			super(context, progsBar);
		}

		protected void handleSuccess(Message msg) {
			// The service puts the parsed JSON in the message bundle under "jsonObject", wrapped
			// in its MyJSONObject type.
			OnlineApiService.MyJSONObject jsonObj = (OnlineApiService.MyJSONObject) msg.getData().get("jsonObject");
			JSONObject json = jsonObj.getObj();

			articleInfo = service.getCarArticleInfo(json, articleInfo, articleListInfos);

			// The page count arrives as a string; Integer.parseInt throws NumberFormatException if
			// it is null or not numeric.
			pageCount = Integer.parseInt(articleInfo.getPageCount());
			articleListInfos = articleInfo.getCarArtleListInfos();

			if (articleListInfos != null) {
				// The adapter reports this count and reads rows from articleListInfos by position,
				// so the two must stay in step.
				articleAdapter.count = articleListInfos.size();
			}

			if (articleListInfos.size() == 0) {
				super.handleJsonEmpty();
				showDateEmptyToast = true;
			}
			articleAdapter.notifyDataSetChanged();
			// Hides the footer that the scroll listener shows while the next page loads.
			footLayout.setVisibility(View.GONE);
		}
	}

	private void getCarSerialId() {
		if (carSerialId == null) {
			String carSerialId = getIntent().getExtras().getString("carSerialId");
			if (carSerialId != null) {
				this.carSerialId = carSerialId;
			}
		}
	}

	private void initJSONUrl() {
		jsonUrl = Config.getInterface("intf-product-article-list");
		if (jsonUrl != null) {
			// With id 123 on page 2 this yields the configured base followed by
			// "123?pageNo=2&pageSize=10"; if no interface is configured jsonUrl stays null.
			jsonUrl += carSerialId + "?pageNo=" + pageNo + "&pageSize=" + 10;
			Log.v(TAG, "jsonUrl = " + jsonUrl);
		}
	}

	private void initListView() {
		articleListView = (ListView) findViewById(R.id.car_series_article_act_listview);

		View footView = LayoutInflater.from(this).inflate(R.layout.information_list_footer, null);
		// The footer is added before setAdapter, which older Android releases require.
		articleListView.addFooterView(footView, null, false);
		footLayout = (LinearLayout) footView.findViewById(R.id.footer_layout);
		footLayout.setVisibility(View.GONE);

		articleAdapter = new TextInfoAdapter();
		articleListView.setAdapter(articleAdapter);

		setListViewOnItemClick(articleListView);
		setListViewOnScrollListener(articleListView);

		progsBar = (ProgressBar) this.findViewById(R.id.car_series_article_loadprogress);
	}

	private void setListViewOnItemClick(ListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, InformationArticleActivity.class);
				if (articleListInfos != null)
					intent.putExtra("id",articleListInfos.get(position).getId());

				CarSeriesArticleActivity.this.startActivity(intent);
			}

		});
	}

	private void setListViewOnScrollListener(ListView listVeiw) {
		listVeiw.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 5 and 6 visible rows this gives 10; with 10 articles the
				// footer sits at index 10, equal to getCount().
				lastItemPos = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at index getCount(), so this means the list was scrolled to its end
				if (lastItemPos == articleAdapter.getCount() && pageNo < pageCount && scrollState == SCROLL_STATE_IDLE) {
					pageNo++;
					if (pageNo > pageCount) {
						footLayout.setVisibility(View.GONE);
					} else {
						// Example: pageNo was 1 and pageCount is 3, so this builds the URL for
						// pageNo=2 and the footer shows until MyHandler hides it.
						initJSONUrl();
						footLayout.setVisibility(View.VISIBLE);
						service.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
					}
				}

			}
		});
	}

	protected void onResume() {
		super.onResume();
		Mofang.onResume(this,"车系终端-文章");
		// The flag is never reset, so every resume after an empty response repeats the notice.
		if (showDateEmptyToast) {
			mHandler.handleJsonEmpty();
		}
	}

	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private class TextInfoAdapter extends BaseAdapter {
		/**
		 * Starts at 0, so the list shows no rows until the first response sets it.
		 */
		int count;

		public int getCount() {
			Logs.v("ly", "adapter getCount = " + count);
			return count;
		}

		/**
		 * Returns the position itself rather than the article; nothing here uses the item object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup root) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.car_serial_article_listview_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();

			// Views are recycled, so the old text is cleared before the new row is bound; with a
			// null list the row stays blank.
			holder.clear(position, holder);
			holder.setAdapterInfo(position, holder);
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView channel;
			TextView commentNum;

			public ViewHolder(View view) {
				title = (TextView) view.findViewById(R.id.car_serials_article_listview_title);
				channel = (TextView) view.findViewById(R.id.car_serials_article_listview_price);
				commentNum = (TextView) view.findViewById(R.id.car_serials_article_listview_comment);
			}

			void setAdapterInfo(int position, ViewHolder holder) {
				if (articleListInfos != null) {
					holder.title.setText(articleListInfos.get(position).getTitle());
					holder.channel.setText(articleListInfos.get(position).getChannel());
					String commentNums = articleListInfos.get(position).getCommentNum();

					// A count of exactly "0" shows a fixed prompt in place of the number; null
					// goes to the else branch and sets null text.
					if (commentNums != null && commentNums.equals("0")) {
						holder.commentNum.setText("抢沙发");
					} else {
						holder.commentNum.setText(commentNums);
					}
				}
			}

			void clear(int position, ViewHolder holder) {
				holder.title.setText("");
				holder.channel.setText("");
				holder.commentNum.setText("");
			}
		}
	}

	/**
	 * Plain holder for one page response, with paging fields kept as strings and the rows in
	 * CarArticleListInfo; the service fills it and this activity reads pageCount and the rows.
	 */
	public static class CarArticleInfo {
		private String pageNo;
		private String pageCount;
		private String pageSize;
		private List<CarArticleListInfo> carArtleListInfos;

		public List<CarArticleListInfo> getCarArtleListInfos() {
			return carArtleListInfos;
		}

		public String getPageCount() {
			return pageCount;
		}

		public String getPageNo() {
			return pageNo;
		}

		public String getPageSize() {
			return pageSize;
		}

		public void setCarArtleListInfos(List<CarArticleListInfo> carArtleListInfos) {
			this.carArtleListInfos = carArtleListInfos;
		}

		public void setPageCount(String pageCount) {
			this.pageCount = pageCount;
		}

		public void setPageNo(String pageNo) {
			this.pageNo = pageNo;
		}

		public void setPageSize(String pageSize) {
			this.pageSize = pageSize;
		}

		public static class CarArticleListInfo {

			private String channel;
			private String commentNum;
			private String id;
			private String image;
			private String title;

			public String getChannel() {
				return channel;
			}

			public String getCommentNum() {
				return commentNum;
			}

			public String getId() {
				return id;
			}

			public String getImage() {
				return image;
			}

			public String getTitle() {
				return title;
			}

			public void setChannel(String channel) {
				this.channel = channel;
			}

			public void setCommentNum(String commentNum) {
				this.commentNum = commentNum;
			}

			public void setId(String id) {
				this.id = id;
			}

			public void setImage(String image) {
				this.image = image;
			}

			public void setTitle(String title) {
				this.title = title;
			}

		}

	}
}
