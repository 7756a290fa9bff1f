/*
 * Runs a two-step picker on one screen. A worker thread parses the cached brand list into parallel
 * id and label lists and shows them. Tapping a brand loads that brand's makers and series on
 * another thread and swaps the flat list for an expandable one. Both threads report to MyHandler,
 * whose success branch decides what to show by whether carManufacturers is null, so that field
 * doubles as the screen's state; Back from the series view clears it and returns to the brands.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the second car model to compare: a brand, then one of its series, whose summary offers
 * the compare button on each model.
 */
public class CarBrandChoiceListActivity extends BaseActivity {
	private ListView brandListView;
	private ExpandableListView serialListView;
	private ProgressBar progressBar;
	/**
	 * brandIds and brandNames are filled in step, so row i of the brand list maps to
	 * brandIds.get(i).
	 */
	private List<String> brandIds = new ArrayList<String>();
	private List<String> brandNames = new ArrayList<String>();
	private List<CarManufacturer> carManufacturers;
	private MyHandler handler;

	private class MyHandler extends MyBaseHandler {
		protected MyHandler(Context context, ProgressBar progressBar) {
			super(context, progressBar);
		}

		@Override
		protected void handleSuccess(Message msg) {
			if (carManufacturers == null) {
				brandListView.setAdapter(new ArrayAdapter<String>(CarBrandChoiceListActivity.this,
						R.layout.car_brand_choice_item, brandNames));
			} else {
				serialListView.setAdapter(new CarSerialListAdapter(CarBrandChoiceListActivity.this, carManufacturers));
				// Every group is expanded up front, and the group click listener below keeps them
				// open.
				for (int i = 0; i < carManufacturers.size(); i++) {
					serialListView.expandGroup(i);
				}
				brandListView.setVisibility(View.GONE);
				serialListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_choice_list_activity);
		brandListView = (ListView) findViewById(R.id.car_brand_choice_listview);
		serialListView = (ExpandableListView) findViewById(R.id.car_brand_choice_serials);
		progressBar = (ProgressBar) findViewById(R.id.car_brand_choice_progress);
		serialListView.setGroupIndicator(null);
		serialListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so a group can't be collapsed.
				return true;
			}
		});
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Each tap gets a fresh handler on the same progress bar.
				handler = new MyHandler(CarBrandChoiceListActivity.this, progressBar);
				new Thread() {
					public void run() {
						List<CarManufacturer> list = AutoApiService.getInstance(CarBrandChoiceListActivity.this)
								.getCarManuAndSerials(brandIds.get(position), handler);
						// On failure AutoApiService has already sent the error message, so only
						// success is signalled here.
						if (list != null) {
							carManufacturers = list;
							handler.sendEmptyMessage(MyBaseHandler.DOWNLOAD_SUCCESS);
						}
					}
				}.start();
			}
		});
		handler = new MyHandler(this, progressBar);
		new Thread() {
			public void run() {
				try {
					// Any exception while fetching or parsing, including a missing "sections" or
					// "brands" key, is reported as a network failure below.
					JSONArray sections = new JSONObject(AutoApiService.getInstance(CarBrandChoiceListActivity.this)
							.getBrandList()).getJSONArray("sections");
					for (int i = 0; i < sections.length(); i++) {
						JSONArray brands = sections.getJSONObject(i).getJSONArray("brands");
						for (int j = 0; j < brands.length(); j++) {
							brandIds.add(brands.getJSONObject(j).optString("id"));
							// A brand named Foo under section "F" is listed as "F  Foo", with two
							// spaces.
							brandNames.add(sections.getJSONObject(i).optString("index") + "  "
									+ brands.getJSONObject(j).optString("name"));
						}
					}
					handler.sendEmptyMessage(MyBaseHandler.DOWNLOAD_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(MyBaseHandler.NETWORK_EXCEPTION);
				}
			}
		}.start();
	}

	/** Back from the series goes back to the brands. */
	@Override
	public void onBackPressed() {
		if (serialListView.getVisibility() == View.VISIBLE) {
			serialListView.setVisibility(View.GONE);
			brandListView.setVisibility(View.VISIBLE);
			// Cleared so the screen state matches the brand view again.
			carManufacturers = null;
		} else {
			super.onBackPressed();
		}
	}
}
