/*
 * Lists the car series in a price range, grouped by manufacturer, with an alphabet index for
 * jumping to a manufacturer. onCreate reads min, max and title from the intent extras and starts a
 * background thread that fetches the manufacturers into the shared carManufacturers field. On a
 * non-empty result the thread posts DOWNLOAD_SUCCESS to the handler, which builds the adapter on
 * the main thread and expands every group; on a null or empty result only the progress bar is
 * hidden.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 按价格区间显示的车系列表
 */
public class CarSerialListActivity extends BaseActivity {

	private int min, max;
	private String title;
	private List<CarManufacturer> carManufacturers = null;

	private CarSerialAlphabetListView alphabetListView;
	private ExpandableListView expandListView;
	private ProgressBar progressBar;

	private MyHander hander;

	private class MyHander extends MyBaseHandler {

		protected MyHander(Context context, ProgressBar progressBar) {
			super(context, progressBar);
		}

		@Override
		protected void handleSuccess(Message msg) {
			progressBar.setVisibility(View.GONE);
			// The list stays hidden while the adapter is set and the groups are expanded, then it
			// is shown in its final state.
			expandListView.setVisibility(View.GONE);
			// The adapter receives the parent activity rather than this one, so this screen must
			// be hosted inside another activity; a null parent would fail when the adapter reads
			// the window metrics.
			alphabetListView.setAdapter(expandListView, new CarSerialListAdapter(
					CarSerialListActivity.this.getParent(), carManufacturers), positionListener);
			// Each group's single child row holds its series grid, so every group is opened here.
			for (int i = 0; i < carManufacturers.size(); i++) {
				expandListView.expandGroup(i);
			}
			expandListView.setVisibility(View.VISIBLE);
		}

	}

	private class CarSerialListThread extends Thread {
		int min = 0;
		int max = 0;

		public CarSerialListThread(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public void run() {
			carManufacturers = AutoApiService.getInstance(CarSerialListActivity.this)
					.getCarManuAndSerials(
							min, max, hander);
			// The field is written on this thread before the message is sent, so handleSuccess
			// reads the fetched list.
			if (carManufacturers != null && !carManufacturers.isEmpty()) {
				hander.sendEmptyMessage(MyBaseHandler.DOWNLOAD_SUCCESS);
			} else {
				// 视图只能在主线程中修改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	@Override
	public void onBackPressed() {
		((FentaraBrowser)getApplication()).exit(this.getParent().getParent() );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serial_list_activity);
		progressBar = (ProgressBar) findViewById(R.id.car_serials_list_loadprogress);
		hander = new MyHander(this, progressBar);
		progressBar.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		min = bundle.getInt("min");
		max = bundle.getInt("max");
		title = bundle.getString("title");
		initView();
		new CarSerialListThread(min, max).start();
		Mofang.onEvent(this, "车系所属价格区间",title);
	}

	private void initView() {
		alphabetListView = (CarSerialAlphabetListView) this.findViewById(R.id.car_price_list);
		expandListView = (ExpandableListView) this.findViewById(R.id.car_price_listview);
		expandListView.setGroupIndicator(null);
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning true consumes the click, so a group cannot be collapsed after
				// handleSuccess expands it.
				return true;
			}
		});
	}

	private CarSerialAlphabetListView.AlphabetPositionListener positionListener = new CarSerialAlphabetListView.AlphabetPositionListener() {

		@Override
		public int getPosition(String target) {
			if (carManufacturers != null && !carManufacturers.isEmpty()) {
				int size = carManufacturers.size();
				for (int i = 0; i < size; i++) {
					CarManufacturer carManufacturer = carManufacturers.get(i);
					String letter = carManufacturer.getLetter();
					if (letter != null && !"".equals(letter)
							&& letter.equals(target)) {
						return i;
					}
				}

			}
			return -1;
		}

	};
	@Override
	protected void onPause() {
		super.onPause();
		 Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // The label uses title, which onCreate sets before onResume runs.
		 Mofang.onResume(this,"车型库价格列表-"+title);
	}

}
