/*
 * Shows article search results for a keyword and category passed in by the caller. onCreate builds
 * the query URL from both extras and starts handJson. handJson fetches and parses the JSON on a
 * worker thread and reports back through myMessageHandler with one code: 0 for results, 1 for a
 * network error, 2 for no content and 3 for a parse error. On the main thread the handler swaps in
 * the result list or shows the error text. The adapter renders titles from searchResults, and a
 * tap opens the article by its id.
 */
package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.SearchResult;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.HttpUtils;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationSearchResultActivity extends BaseActivity {
	private ImageButton backButton;
	private ListView listView;
	private ListViewAdapter adapter;
	
	private ProgressBar progressBar;// 进度条
	private TextView searchContentIsNull;// 搜索内容为空或异常时

	/**
	 * Null until message 0 arrives. The handler then replaces the whole list, and both the adapter
	 * and the click listener read this field.
	 */
	private List<SearchResult> searchResults = null;// 查询出的结果集

	private String url = null;// 搜索网址
	private String cateGory = null;// 搜索界面传递过来的信息
	private String keyWord = null;// 搜索界面传递过来的查询字符串
	
	
	/**
	 * Returns the value percent-encoded as UTF-8, so "a b" becomes "a+b". If the charset is
	 * unsupported, the value comes back unchanged.
	 */
	private String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	// 子线程中请求 url 并解析数据，通过 handler 通知主线程刷新界面
	private void handJson(final String url) {
		// Each run obtains one Message and sends it at most once, carrying the outcome code and,
		// for code 0, the filled list.
		new Thread() {
			public void run() {
				Message msg = myMessageHandler.obtainMessage();

				// Filled here, the results go to the list with message 0, on the main thread.
				List<SearchResult> searchResults = new ArrayList<SearchResult>();
				msg.obj = searchResults;

				String jsonContent = null;// 返回的字符窜
				try {
					jsonContent = HttpUtils.invokeText(url);
				} catch (IOException e) {
					msg.what = 1;// 网络异常
					myMessageHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
				if (jsonContent != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonContent);
						// optJSONArray gives null when "articleList" is missing or is not an
						// array, so that case falls to code 2 like an empty array. Malformed text
						// throws in the JSONObject constructor instead and yields code 3.
						JSONArray jsonArray = jsonObject.optJSONArray("articleList");
						if (jsonArray != null && jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								SearchResult searchResult = new SearchResult();
								JSONObject info = (JSONObject) jsonArray.opt(i);
								searchResult.setId(info.optString("id"));
								searchResult.setTitle(info.optString("title"));
								searchResult.setUrl(info.optString("url"));
								searchResults.add(searchResult);
								// 全部执行完成之后
								if (i == jsonArray.length() - 1) {
									msg.what = 0;// 表示全部执行完毕
									myMessageHandler.sendMessage(msg);
								}
							}
						} else {
							msg.what = 2;// 表示没有相关内容
							myMessageHandler.sendMessage(msg);
						}
					} catch (JSONException e) {// 从jsonObject中取数据异常
						msg.what = 3;// 解析数据失败
						myMessageHandler.sendMessage(msg);
						e.printStackTrace();
					}
				} else {
					msg.what = 2;// 表示没有相关内容
					myMessageHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	  /**
	   * Created without a Looper, so it binds to the thread that constructs the activity, which is
	   * the main thread; that is why handleMessage may touch views. Codes 1 to 3 hide the list and
	   * the progress bar and show text in the placeholder.
	   */
	  Handler myMessageHandler = new Handler(){
          @Override  
          public void handleMessage(Message msg){  
              switch (msg.what) {  
              case 0:
                  // Takes the worker's list as the new data set; notifyDataSetChanged below makes
                  // the adapter redraw from it.
                  searchResults = (List<SearchResult>) msg.obj;
                  showIsullOrNetWorkException("GONE");
                  progressBar.setVisibility(View.GONE);// 消除进度条
                  listView.setVisibility(View.VISIBLE);
                  listView.setSelection(0);
                  adapter.notifyDataSetChanged();
                  break;
  
              case 1:
                  listView.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);// 消除进度条
                  showIsullOrNetWorkException("对不起，您的网络不太顺畅，请稍候再试!");
                  return;
  
              case 2:
                  listView.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);// 消除进度条
                  showIsullOrNetWorkException("对不起,没有您要找的内容!");
                  break;
  
              case 3:
                  listView.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);// 消除进度条
                  showIsullOrNetWorkException("解析数据失败!");
                  break;
  
              default:
                  break;
              }
              super.handleMessage(msg);  
          }
      };
      /**
       * The literal "GONE" means hide the placeholder; any other text is shown in it.
       */
      private void showIsullOrNetWorkException(String text) {
          if ("GONE".equals(text)) {
              searchContentIsNull.setVisibility(View.GONE);
          } else {
              searchContentIsNull.setText(text);
              searchContentIsNull.setVisibility(View.VISIBLE);
          }

      }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_searchresult_list_activity);
		backButton = (ImageButton) findViewById(R.id.information_searchresult_back);
		listView = (ListView) findViewById(R.id.information_searchresult_listview);
		searchContentIsNull = (TextView) findViewById(R.id.information_searchresult_nulltext);
		progressBar = (ProgressBar) findViewById(R.id.information_searchresult_list_loadprogress);
		searchContentIsNull.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cateGory = extras.getString("categoryName");
			keyWord=extras.getString("keyWord");
			
		}
		// Encoding keeps spaces or ampersands in the values from breaking the query string, giving
		// for example base?q=a+b&clusterQuery=(cluster_channel:news).
		String keyword = urlEncode(keyWord);
		String category=urlEncode(cateGory);
		
		url = Config.getInterface("intf-mrobot-article-search") + "?"
				+ "q=" + keyword+"&"+ "clusterQuery=(cluster_channel:" + category + ")";

		// The list is INVISIBLE, not GONE, while loading; the handler later sets it to VISIBLE or
		// GONE.
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);

		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		handJson(url);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// A tap beyond the current list is ignored. Otherwise the article screen gets the
				// id, plus the search counter as a string.
				if (postion < searchResults.size()) {
					Intent intent = new Intent(
							InformationSearchResultActivity.this,
							InformationArticleActivity.class);
					intent.putExtra("id", searchResults.get(postion).getId());
					intent.putExtra("channelAdvert", ""+Config.COUNTER_ARTICLE_SEARCH);
					startActivity(intent);
				}
			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

	}

	private class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {

		}

		@Override
		public int getCount() {
			return searchResults == null ? 0 : searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the SearchResult; the click listener reads searchResults
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Its TextView is cached in
			// the tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(InformationSearchResultActivity.this
								.getApplicationContext()).inflate(
								R.layout.information_searchresult_list_item,
								null);
				holder.searchText = (TextView) convertView
						.findViewById(R.id.information_search_content_listitem);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// When the position is out of range, the row keeps whatever text the recycled view
			// already had.
			if (position < searchResults.size() && searchResults.size() > 0) {
				SearchResult searchResult = searchResults.get(position);
				holder.searchText.setText(searchResult.getTitle());

			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView searchText;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "资讯-搜索结果");
	}
	

}
