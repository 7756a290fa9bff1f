/*
 * Product picker by criteria. onCreate loads the category's criteria and their options on a
 * background thread, and showCriteria, back on the main thread, lists them and gives each its
 * first option. Tapping a row opens a dialog whose choice replaces that criterion's option in the
 * static productSelectMap. The search button turns that map into JSON through OnlineApiService and
 * opens ProductListViewActivity with it. Because the map is static it outlives this screen, and
 * each load puts a fresh entry for every listed criterion.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选机：按品类的条件选择属性值，显示符合条件的产品
 */
public class OnlineProductSelectMachineActivity extends BaseActivity {
	/** 条件 → 选中的选项，首项为"不选"时不参与筛选 */
	public static HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> productSelectMap;
	private String productId;
	private String category;
	/**
	 * Maps each criterion to its options as loaded; it stays null until the load succeeds.
	 */
	private HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> options;
	/**
	 * Criteria in display order; the adapter rows and click positions index into this list.
	 */
	private List<ProductSelectAttribute> criteria = new ArrayList<ProductSelectAttribute>();
	private BaseAdapter adapter;
	private ProgressBar progressBar;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_select_machine_activity);
		productId = getIntent().getStringExtra("productId");
		category = getIntent().getStringExtra("category");
		// Created only on the first visit; later visits reuse the same map.
		if (productSelectMap == null) {
			productSelectMap = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();
		}
		progressBar = (ProgressBar) findViewById(R.id.online_product_select_progress);
		ListView listView = (ListView) findViewById(R.id.online_product_select_listview);
		adapter = new CriteriaAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseOption(criteria.get(position));
			}
		});
		findViewById(R.id.online_product_select_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		new Thread() {
			@Override
			public void run() {
				HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> result = null;
				List<String> names = null;
				// Any failure leaves the map or the names null, which showCriteria reports as a
				// network failure.
				try {
					OnlineApiService service = OnlineApiService.getInstance(OnlineProductSelectMachineActivity.this);
					result = service.handleJsonData(OnlineApiService.GET_SELECTMACHINE_LIST_URL + productId);
					names = service.getSelectItems();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> map = result;
				final List<String> items = names;
				// The adapter and views may only be touched on the main thread, where this handler
				// was created.
				handler.post(new Runnable() {
					@Override
					public void run() {
						showCriteria(map, items);
					}
				});
			}
		}.start();
	}

	/** 按条件名的顺序列出本品类的条件，每个条件先选"不选" */
	private void showCriteria(HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> map, List<String> names) {
		progressBar.setVisibility(View.GONE);
		if (map == null || names == null) {
			SimpleToast.show(this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
			return;
		}
		options = map;
		// Criteria follow the order of names, and keys whose name is not in names are not listed.
		// The contains check lets a name that appears twice take a second key with that name. Each
		// criterion starts on option 0, which must exist.
		for (String name : names) {
			for (ProductSelectAttribute key : map.keySet()) {
				if (name.equals(key.getName()) && !criteria.contains(key)) {
					criteria.add(key);
					List<ProductSelectAttribute> chosen = new ArrayList<ProductSelectAttribute>();
					chosen.add(map.get(key).get(0));
					productSelectMap.put(key, chosen);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only reachable after showCriteria has filled criteria, so options is set by then.
	 */
	private void chooseOption(final ProductSelectAttribute key) {
		final List<ProductSelectAttribute> list = options.get(key);
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			ProductSelectAttribute p = list.get(i);
			// An option with a count shows it in full-width brackets: name A with count 12 reads
			// A（12）.
			names[i] = p.getCount() == null ? p.getName() : p.getName() + "（" + p.getCount() + "）";
		}
		new AlertDialog.Builder(this).setTitle(key.getName()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice replaces the list with a single option, and getView shows that
				// option's name.
				List<ProductSelectAttribute> chosen = new ArrayList<ProductSelectAttribute>();
				chosen.add(list.get(which));
				productSelectMap.put(key, chosen);
				adapter.notifyDataSetChanged();
			}
		}).show();
	}

	private void search() {
		// createJson reads the whole static map; if it gives null, the URL carries only typeId.
		String json = OnlineApiService.getInstance(this).createJson(productSelectMap);
		String url = OnlineApiService.GET_SELECT_RESULT_URL + "?typeId=" + productId;
		try {
			if (json != null) {
				url += "&json=" + URLEncoder.encode(json, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, ProductListViewActivity.class);
		intent.putExtra("selectResultUrl", url);
		intent.putExtra("alias", category);
		intent.putExtra("productId", productId);
		startActivity(intent);
	}

	private class CriteriaAdapter extends BaseAdapter {

		public int getCount() {
			return criteria.size();
		}

		public Object getItem(int position) {
			return criteria.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.online_product_category_activity_listview_row, null);
			}
			ProductSelectAttribute key = criteria.get(position);
			// A criterion with no entry in the map shows the text 不选.
			List<ProductSelectAttribute> chosen = productSelectMap.get(key);
			((TextView) convertView.findViewById(R.id.text)).setText(key.getName() + "："
					+ (chosen == null ? "不选" : chosen.get(0).getName()));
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
		Mofang.onResume(this, "产品库-选机");
	}
}
