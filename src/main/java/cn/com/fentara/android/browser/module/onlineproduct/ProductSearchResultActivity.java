/*
 * Search result screen. onCreate builds the search URL from the keyword and has OnlineApiService
 * download it into MyHandler, whose handleSuccess parses the result into a BrandClassifyBean,
 * shows the total and swaps in its list of types. Each list row is a type with its hit count, and
 * tapping a row opens ProductListViewActivity with that type's sid and the same search URL.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;

import com.velrelin.android.basic.Mofang;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品搜索结果：按品类分组显示命中的产品数，点击品类进入该品类的产品列表
 */
public class ProductSearchResultActivity extends BaseActivity {
	private String keyword;
	private String searchUrl;
	private TextView summaryText;
	/**
	 * Starts empty, so the adapter shows no rows until the reply arrives; it is then replaced, not
	 * copied, by the parsed list.
	 */
	private List<BrandClassifyBean.TypeInfoBean> types = new ArrayList<BrandClassifyBean.TypeInfoBean>();
	private TypeAdapter adapter;

	/**
	 * Parsed search reply: the text shown in quotes in the summary, the total count, and one
	 * TypeInfoBean per category with its name, hit count and sid.
	 */
	public static class BrandClassifyBean {
		private String brand;
		private int totalCount;
		private List<TypeInfoBean> infoBeans;

		public static class TypeInfoBean {
			private String name;
			private int num;
			private String sid;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public int getNum() {
				return num;
			}

			public void setNum(int num) {
				this.num = num;
			}

			public String getSid() {
				return sid;
			}

			public void setSid(String sid) {
				this.sid = sid;
			}
		}

		public String getBrand() {
			return brand;
		}

		public void setBrand(String brand) {
			this.brand = brand;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public List<TypeInfoBean> getInfoBeans() {
			return infoBeans;
		}

		public void setInfoBeans(List<TypeInfoBean> infoBeans) {
			this.infoBeans = infoBeans;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_search_result_activity);
		keyword = getIntent().getStringExtra("keyword");
		((TextView) findViewById(R.id.app_banner_title)).setText(keyword);
		summaryText = (TextView) findViewById(R.id.product_search_result_summary);
		ListView listView = (ListView) findViewById(R.id.product_search_result_listview);
		adapter = new TypeAdapter();
		listView.setAdapter(adapter);
		// Rows exist only after handleSuccess, which runs after searchUrl is set, so searchUrl is
		// already built whenever a row can be tapped.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BrandClassifyBean.TypeInfoBean type = types.get(position);
				Intent intent = new Intent(ProductSearchResultActivity.this, ProductListViewActivity.class);
				intent.putExtra("name", type.getName());
				intent.putExtra("productId", type.getSid());
				// The list screen gets the search URL rather than a category URL, together with
				// is-brand-classify set.
				intent.putExtra("is-brand-classify", true);
				intent.putExtra("jsonUrl", searchUrl);
				startActivity(intent);
			}
		});
		try {
			// The keyword is URL-encoded as UTF-8 so that spaces and Chinese text survive in the
			// query.
			searchUrl = Config.getInterface("intf-product-search") + "?keyword=" + URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.product_search_result_progress);
		OnlineApiService.getInstance(this).downJSONAndSendHandlerMsg(searchUrl, new MyHandler(this, progressBar));
	}

	/**
	 * Passes the progress bar on to MyBaseHandler; only the success case is handled here.
	 */
	private class MyHandler extends MyBaseHandler {

		public MyHandler(Context context, ProgressBar progsBar) {
			super(context, progsBar);
		}

		@Override
		protected void handleSuccess(Message msg) {
			JSONObject obj = ((OnlineApiService.MyJSONObject) msg.getData().get("jsonObject")).getObj();
			BrandClassifyBean bean = OnlineApiService.getInstance(ProductSearchResultActivity.this).getBrandClassifyInfo(obj);
			// For example, brand A with a total of 12 reads “A”共12个产品.
			summaryText.setText("“" + bean.getBrand() + "”共" + bean.getTotalCount() + "个产品");
			// A reply without a type list keeps the current rows, but the summary is still
			// updated.
			if (bean.getInfoBeans() != null) {
				types = bean.getInfoBeans();
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class TypeAdapter extends BaseAdapter {

		public int getCount() {
			return types.size();
		}

		public Object getItem(int position) {
			return types.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.online_product_category_activity_listview_row, null);
			}
			BrandClassifyBean.TypeInfoBean type = types.get(position);
			((TextView) convertView.findViewById(R.id.text)).setText(type.getName() + "（" + type.getNum() + "）");
			return convertView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-搜索结果");
	}
}
