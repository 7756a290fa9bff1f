package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The car library tab: a strip of price ranges above the series list of the chosen range, which
 * runs inside this group.
 */
public class CarBrandListActivity extends ActivityGroup {
	/** True when the app was opened from a push message: the car model page then fetches its name and logo. */
	public static boolean isPushMessage = false;
	/** Price ranges in 10,000 yuan; a max of 0 has no top. */
	private static final String[] TITLES = { "5万以下", "5-8万", "8-12万", "12-18万", "18-25万", "25-40万", "40万以上" };
	private static final int[][] PRICES = { { 0, 5 }, { 5, 8 }, { 8, 12 }, { 12, 18 }, { 18, 25 }, { 25, 40 }, { 40, 0 } };
	private FrameLayout containerView;
	private List<TextView> tvs = new ArrayList<TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_brand_list_activity);
		containerView = (FrameLayout) findViewById(R.id.car_brand_list_content);
		LinearLayout naviLayout = (LinearLayout) findViewById(R.id.car_brand_list_price_layout);
		for (int i = 0; i < TITLES.length; i++) {
			TextView textView = new TextView(this);
			textView.setTag(i);
			textView.setText(TITLES[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(20, 0, 20, 0);
			textView.setTextColor(Color.rgb(0x54, 0x54, 0x54));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPriceRange((Integer) v.getTag());
				}
			});
			naviLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tvs.add(textView);
		}
		showPriceRange(0);
	}

	/** Shows the series list of the i-th price range. */
	private void showPriceRange(int i) {
		for (int j = 0; j < tvs.size(); j++) {
			tvs.get(j).setBackgroundResource(j == i ? R.drawable.product_detail_channel_down : 0);
		}
		Intent intent = new Intent(this, CarSerialListActivity.class);
		intent.putExtra("min", PRICES[i][0]);
		intent.putExtra("max", PRICES[i][1]);
		intent.putExtra("title", TITLES[i]);
		containerView.removeAllViews();
		containerView.addView(getLocalActivityManager().startActivity(TITLES[i], intent).getDecorView());
		containerView.setFocusable(true);
		containerView.requestFocusFromTouch();
	}
}
