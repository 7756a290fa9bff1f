/*
 * Lets the user pick a city for a product's quote and keeps the choice in static fields, which
 * getSelectInfo reads. onCreate builds the list, then loads the city JSON in one of two ways: by
 * download through OnlineApiService when appID is 5, or from the cityJson intent extra when appID
 * is 6. Both routes end in parseJSONObject, which replaces the static cityInfo list. TextAdapter
 * draws each city and shows the check image on the row that matches lastPos; -1 means no city is
 * chosen and puts the check on row 0. A tap toggles lastPos through rememberPos, returns RESULT_OK
 * and finishes. Static helpers write int or String values to the city_switch_select preferences.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarTypeActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CitySwitchActivity extends BaseActivity {

	private static final String TAG = "CitySwitchActivity";
	private ProgressBar progsBar;
	private static String jsonUrl;
	/**
	 * cityInfo, lastPos, lastYesImg and context are static, so they outlive the activity and are
	 * shared with getSelectInfo and handleYesImg. A new instance overwrites context, and cityInfo
	 * once its data loads, but it keeps the previous lastPos.
	 */
	private static List<CityInfo> cityInfo;
	/**
	 * -1 means no city is chosen. getSelectInfo turns it into the nationwide entry with id 0.
	 */
	private static int lastPos = -1;
	private BaseAdapter adapter;
	private static Context context;
	private MyBaseHandler mHandler;
	private static ImageView lastYesImg;
	private static String productId;
	private static SharedPreferences.Editor editor;

	// 默认为true，表示默认没有选择任何一个城市
	public static boolean isFirstDegreeSelect = true;

	public static SharedPreferences getPref(Context ctx) {
		// A null Context is rejected with IllegalArgumentException. Otherwise the preferences file
		// city_switch_select is opened in private mode.
		if (ctx == null) {
			throw new IllegalArgumentException("请传入一个非空的Context对象");
		}
		return ctx.getSharedPreferences("city_switch_select", MODE_PRIVATE);
	}

	/**
	 * Each call creates a new Editor and stores it in the static editor field.
	 */
	private static SharedPreferences.Editor getPrefEditor(Context ctx) {
		editor = getPref(ctx).edit();
		return editor;
	}

	static class TextAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list has no rows until the JSON has been parsed.
			return cityInfo == null ? 0 : cityInfo.size();
		}

		@Override
		public Object getItem(int position) {
			if (cityInfo == null) {
				return position + "";
			} else {
				return cityInfo.get(position).getCity();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.online_product_city_switch_listview_item, null);
				convertView.setBackgroundResource(R.drawable.online_product_city_switch_list_view_corner);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The order matters for recycled views. clearRow first wipes the text and check left
			// from the previous position, then the check is set for this position, and the text is
			// set last.
			clearRow(holder);
			handleLastSelectYesImg(position, holder);
			holder.setTextView(position, holder);
			return convertView;
		}
		
		/**
		 * With lastPos -1, only row 0 shows the check. With lastPos 2, only row 2 does.
		 */
		private void handleLastSelectYesImg(int position, ViewHolder holder){
			// 上次没有选过城市,并且当前是全国
			if (lastPos == -1 && position == 0) {
				holder.imageView.setVisibility(View.VISIBLE);
				// 当前位置就是上次选的城市
			} else if (position == lastPos) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
		}

		private void clearRow(ViewHolder holder){
			// 重置列表项状态
			holder.textView.setText("");
			holder.imageView.setVisibility(View.GONE);
		}
		
		static class ViewHolder {
			TextView textView;
			ImageView imageView;

			public ViewHolder(View convertView) {
				this.textView = (TextView) convertView.findViewById(R.id.city_switch_text);
				// The padding values are raw pixels, not density-scaled units.
				this.textView.setBackgroundDrawable(null);
				// 修改文字和背景的padding
				this.textView.setPadding(16, 14, 0, 14);
				this.imageView = (ImageView) convertView.findViewById(R.id.city_switch_image_yes);
			}

			/**
			 * The test size() >= position + 1 is the same as position < size(). Rows out of range
			 * get empty text.
			 */
			public void setTextView(int position, ViewHolder holder) {
				// 本地城市（一级）
				if (cityInfo != null && cityInfo.size() >= position + 1) {
					holder.textView.setText(cityInfo.get(position).getCity());
				} else {
					holder.textView.setText("");
				}
			}
		}

	}

	/**
	 * The result arrives in MyHandler.handleSuccess, so initView must have created mHandler before
	 * this call.
	 */
	private void handleJSON(String jsonUrl) {

		OnlineApiService service = OnlineApiService.getInstance(this);
		service.downJSONAndSendHandlerMsg(jsonUrl, mHandler);
	}

	/**
	 * Reads the view's tag, so the view must come from TextAdapter. Tapping a different row hides
	 * the previous check and shows this one; tapping the same row again flips its check through
	 * switchYesImg. For example, taps on rows 1, 3 and 3 leave the check on row 3 after the second
	 * tap and on no row after the third.
	 */
	public static void handleYesImg(View convertView) {
		final TextAdapter.ViewHolder holder = (TextAdapter.ViewHolder) convertView.getTag();
		if (lastYesImg != holder.imageView) {
			if (lastYesImg != null) {
				lastYesImg.setVisibility(View.GONE);
			}
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			switchYesImg(holder);
		}
		lastYesImg = holder.imageView;
	}

	private void initJSONStr() {
		// Requires extras on the intent. A null or empty string loads nothing, and a parse failure
		// is reported to mHandler as JSON_PARSE_EXCEPTION.
		String str = getIntent().getExtras().getString("cityJson");
		if (str != null && !str.equals("")) {
			try {
				JSONObject object = new JSONObject(str);
				if (progsBar.getVisibility() == View.VISIBLE) {
					progsBar.setVisibility(View.GONE);
				}
				parseJSONObject(object);
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(MyBaseHandler.JSON_PARSE_EXCEPTION);
			}
		}
	}

	private void initJSONUrl() {
		jsonUrl = Config.getInterface("intf-product-quote");
		if (null != jsonUrl) {
			productId = getIntent().getExtras().getString("productId");
			if (null != productId) {
				// With base B and productId 42, the URL is B42?fmt=json&area=true. A null
				// productId leaves the base without the query.
				jsonUrl = jsonUrl + productId + "?fmt=json&area=true";
			}
			Log.v(TAG, "jsonUrl = " + jsonUrl);
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		SkinUtils.setSkin(this, title, "app_banner_background.png");
		ListView listView = (ListView) findViewById(R.id.citySwitchListView);
		adapter = new TextAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// rememberPos updates the static selection before the result is returned. The
				// result intent carries no extras, so the choice exists only in lastPos.
				rememberPos(position);
				Intent intent = new Intent(context, OnlineQuoteActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		progsBar = (ProgressBar) findViewById(R.id.online_product_city_switch_loadprogress);
		mHandler = new MyHandler(CitySwitchActivity.this, progsBar);
	}

	private class MyHandler extends MyBaseHandler {

		protected MyHandler(Context context, ProgressBar progsBar) {
			super(context, progsBar);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		protected void handleSuccess(Message msg) {
			// Replaces the city list, redraws the rows and hides the progress bar.
			JSONObject jsonObj = ((OnlineApiService.MyJSONObject) msg.getData().get("jsonObject")).getObj();
			parseJSONObject(jsonObj);
			adapter.notifyDataSetChanged();
			progsBar.setVisibility(View.GONE);
		}

	}

	private void parseJSONObject(JSONObject jsonObj) {
		OnlineApiService service = OnlineApiService.getInstance(context);
		cityInfo = service.citySwitchHandleJSON(jsonObj);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static context is set before super.onCreate. TextAdapter uses it to inflate rows,
		// and the click listener uses it to build the result intent.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_city_switch_activity);
		initView();
		// Any other appID loads nothing, and the list stays empty.
		if (Env.appID == 5) {
			initJSONUrl();
			handleJSON(jsonUrl);
		} else if (Env.appID == 6) {
			initJSONStr();
		}
	}

	public static void putValueToPreference(String key, String value, Context context) {
		editor = getPrefEditor(context);
		// commit() writes synchronously and returns only after the write has finished.
		editor.putString(key, value).commit();
	}

	public static void putValueToPreference(String key, int value, Context context) {
		editor = getPrefEditor(context);
		editor.putInt(key, value).commit();
	}

	public static class CityInfo {
		private String city;
		private String id;

		public String getCity() {
			return city;
		}

		public String getId() {
			return id;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * 保存第一级城市中的被选位置
	 */
	private void rememberPos(int position) {
		// Tapping the selected row again clears the choice to -1, which the adapter then shows as
		// a check on row 0. For example, with lastPos 2, a tap on row 2 gives -1 and a tap on row
		// 4 gives 4.
		if (lastPos == position) {
			lastPos = -1;
		} else {
			lastPos = position;
			Logs.v("ly", "CitySwitch lastPos = " + lastPos);
		}
		adapter.notifyDataSetChanged();
	}

	public static void switchYesImg(TextAdapter.ViewHolder holder) {
		// Only VISIBLE and GONE are flipped. INVISIBLE is left as it is.
		switch (holder.imageView.getVisibility()) {
		case View.VISIBLE:
			holder.imageView.setVisibility(View.GONE);
			break;
		case View.GONE:
			holder.imageView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public static CityInfo getSelectInfo() {

		CityInfo info = null;
		// The back flags are checked first, so after a return from the quote or car type page the
		// result is the nationwide entry. Otherwise lastPos indexes cityInfo directly; for
		// example, lastPos 3 returns the fourth parsed city.
		clearPosAfterBack();
		if (lastPos == -1) {
			info = new CityInfo();
			info.setCity("全国");
			info.setId("0");
		} else {
			info = cityInfo.get(lastPos);
		}

		return info;
	}

	private static void clearPosAfterBack() {
		// 从报价页或车型页回退时清除上次的选择
		if (OnlineQuoteActivity.isBackPress||CarTypeActivity.isBackPress) {
			lastPos = -1;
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
		Mofang.onResume(this, "产品库-城市选择");
	}
}
