/*
 * Shows one car model's pages in a WebView under three tabs (summary, parameters, distributors),
 * with favorite, compare and calculation actions around them. The intent extras id, name and photo
 * feed initData, which builds the three page URLs, and initView then wires the WebView and buttons
 * and loads the summary. If the name or photo is missing, or CarBrandListActivity.isPushMessage is
 * set, a background thread fetches them and nameHandler then builds the favorite record and
 * enables the favorite and compare controls. Links on the page that use the pcaction scheme are
 * caught and opened as a forum, a city picker (whose result rebuilds the distributor URL in
 * onActivityResult) or a confirmed phone call.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity;
import cn.com.fentara.android.browser.module.onlineproduct.Logs;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductBrandVSResultActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.android.common.utils.NetworkUtils;
import cn.com.fentara.android.common.utils.SkinUtils;
import cn.com.fentara.android.common.utils.URIUtils;

import com.velrelin.android.basic.Mofang;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class CarTypeActivity extends BaseActivity{
	private WebView webview = null;
	/**
	 * onCreate assigns these three bases again before initData appends the model id, so each URL
	 * carries the id suffix exactly once.
	 */
	private String summaryUrl = Config.getInterface("intf-product-type-summary");
	private String parameterUrl = Config.getInterface("intf-product-type-parameter");
	private String distributorUrl = Config.getInterface("intf-product-type-distributor");
	private FrameLayout summaryButton = null;
	private FrameLayout parameterButton = null;
	private FrameLayout distributorButton = null;
	private ImageView summaryImageView = null;
	private ImageView parameterImageView = null;
	private ImageView distributorImageView = null;
	private TextView summaryText = null;
	private TextView parameterText = null;
	private TextView distributorText = null;
	private ProgressBar progressBar;
	private Button vsButton;
	private Button caculateButton;
	private FrameLayout rightLayout;
	/**
	 * Stays null until both name and photo are known; the favorite views are made non-clickable
	 * until then, because the favorite click branches read it.
	 */
	private AutoFavorite auto = null;
	private TextView error_text;
	private String typeId;
	private String name; // 车型名
	private String photo;
	private FrameLayout favoriteLayout;
	private ImageView favoriteView;
	private CitySwitchActivity.CityInfo city = null;
	private String areaId;
	private String areaName;
	/**
	 * Matched in onActivityResult to recognise the return from CitySwitchActivity.
	 */
	private int requestCode = 1; // activity for result request code
	/**
	 * Static, so it reflects the last CarTypeActivity instance: onCreate clears it and
	 * onBackPressed sets it.
	 */
	public static boolean isBackPress = false;   //车型页面被返回键杀死的时候

	private FrameLayout app_banner_background;

	/**
	 * Called on every resume and after each tab switch; it only swaps which view is visible and
	 * does not reload the page.
	 */
	private void checkNet() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			webview.setVisibility(View.VISIBLE);
			error_text.setVisibility(View.GONE);
		} else {
			webview.setVisibility(View.GONE);
			error_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing while auto is null; otherwise sets the star icon from the favorite's presence
	 * in the database.
	 */
	private void initFavorite() {
		if (auto != null) {
			if (AutoFavoriteDBHelper.checkAutoFavorite(auto))
				favoriteView.setImageResource(R.drawable.car_favorite_selected);
			else
				favoriteView
						.setImageResource(R.drawable.car_favorite_unselected);
		}
	}

	/**
	 * Runs for the message that getNameAndLogoThread sends after storing name and photo, so the
	 * record built here uses the fetched values.
	 */
	private MyBaseHandler nameHandler = new MyBaseHandler(this) {

		@Override
		protected void handleSuccess(Message msg) {
			auto = new AutoFavorite();
			auto.setId(typeId);
			// Same type value as the record built in initView, so both paths produce identical
			// favorite records.
			auto.setType(3);
			auto.setTittle(name);
			auto.setImageUrl(photo);
			favoriteLayout.setClickable(true);
			favoriteView.setClickable(true);
			vsButton.setClickable(true);
			vsButton.setVisibility(View.VISIBLE);
			//网络请求回来后,判断收藏状态
			initFavorite();
		}
	};

	private void initView() {
		favoriteLayout = (FrameLayout) findViewById(R.id.car_type_favorite_layout);
		favoriteView = (ImageView) findViewById(R.id.car_favorite_button);
		summaryButton = (FrameLayout) findViewById(R.id.car_type_summary_layout);
		parameterButton = (FrameLayout) findViewById(R.id.car_type_parameter_layout);
		distributorButton = (FrameLayout) findViewById(R.id.car_type_distributor_layout);
		summaryImageView = (ImageView) findViewById(R.id.car_type_summary_bg);
		parameterImageView = (ImageView) findViewById(R.id.car_type_parameter_bg);
		distributorImageView = (ImageView) findViewById(R.id.car_type_distributor_bg);
		summaryText = (TextView) findViewById(R.id.car_type_summary_text);
		parameterText = (TextView) findViewById(R.id.car_type_parameter_text);
		distributorText = (TextView) findViewById(R.id.car_type_distributor_text);
		webview = (WebView) findViewById(R.id.car_type_webview);
		error_text = (TextView) findViewById(R.id.error_hit_text);
		progressBar = (ProgressBar) findViewById(R.id.onlineproduct_detail_progress);
		vsButton = (Button) findViewById(R.id.car_type_vs_button);
		rightLayout = (FrameLayout) findViewById(R.id.car_type_caculate_layout);
		caculateButton = (Button) findViewById(R.id.car_type_caculate_button);

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webseting = webview.getSettings();
		webseting.setPluginsEnabled(true);
		webseting.setUserAgentString(Env.userAgent);
		webseting.setJavaScriptEnabled(true);

		// Every branch handles the URL itself and the method returns true, so the WebView never
		// loads an intercepted link on its own.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URIs that URIUtils recognises are checked before the pcaction prefixes, so they
				// win if both match.
				if (URIUtils.hasURI(url)) {
					URIUtils.gotoURI(url, CarTypeActivity.this);
				} else if (url.startsWith("pcaction://webview_bbs/pcauto?json=")) {
					gotoBbs(url);
				} else if (url.startsWith("pcaction://webview_select?json=")) {
					// The whole URL is decoded before the prefix is removed, and what is left is
					// passed to the city picker as raw JSON.
					String cityJson = URLDecoder.decode(url).replace(
							"pcaction://webview_select?json=", "");
					Intent i = new Intent(CarTypeActivity.this,
							CitySwitchActivity.class);
					i.putExtra("cityJson", cityJson);
					startActivityForResult(i, requestCode);
				} else if (url.startsWith("pcaction://webview_tel/")) {
					String telurl = URLDecoder.decode(url);
					callTel(telurl);
				} else {
					// Any other link opens inside the same WebView, so it replaces the current
					// tab's page.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				// After an error the page stays hidden until checkNet runs again, on the next
				// resume or tab switch.
				webview.setVisibility(View.GONE);
				error_text.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
	
		// initData has already run, so this URL ends with the model id.
		webview.loadUrl(summaryUrl);
		
		summaryButton.setOnClickListener(listener);
		parameterButton.setOnClickListener(listener);
		distributorButton.setOnClickListener(listener);
		vsButton.setOnClickListener(listener);
		caculateButton.setOnClickListener(listener);
		favoriteView.setOnClickListener(listener);
		favoriteLayout.setOnClickListener(listener);
		rightLayout.setOnClickListener(listener);
		// Registering click listeners above makes these views clickable, so they must be disabled
		// after that step or they would be clickable before auto exists.
		if (name == null || name.equals("") || photo == null
				|| photo.equals("") || CarBrandListActivity.isPushMessage) {
			favoriteLayout.setClickable(false);
			favoriteView.setClickable(false);
			vsButton.setClickable(false);
			vsButton.setVisibility(View.GONE);
			getNameAndLogoThread();
		} else {
			auto = new AutoFavorite();
			auto.setId(typeId);
			auto.setType(3);
			auto.setTittle(name);
			auto.setImageUrl(photo);
		}

	}

	/**
	 * Throws if the text is not valid UTF-8 percent-encoding or not a JSON object; gotoBbs catches
	 * both.
	 */
	private JSONObject decodeJsonString(String jsonString) throws Exception {
		jsonString = URLDecoder.decode(jsonString, "UTF-8");
		return new JSONObject(jsonString);
	}

	private void gotoBbs(String url) {
		String jsonString = url.replace("pcaction://webview_bbs/pcauto?json=",
				"");
		try {
			JSONObject object = decodeJsonString(jsonString);
			// getLong throws when bbsId is absent, which lands in the catch below; an id of 0
			// shows the "no forum" toast.
			if (object.getLong("bbsId") != 0) {
				Intent i = new Intent(this, BbsTopicListActivity.class);
				i.putExtra("id", Long.toString(object.getLong("bbsId")));
				i.putExtra("forumLogoUrl", photo);
				startActivity(i);
			} else {
				Toast.makeText(this, "未找到此车型对应论坛.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the model to the shared compare list unless it is already there, then opens the compare
	 * screen in every case.
	 */
	private void gotoVs() {
		OnlineApiService api = OnlineApiService.getInstance(this);
		List<String> ids = api.getContrastProductId();
		boolean repeat = false;
		// The loop does not stop at the first match, so a duplicate id listed twice logs the
		// repeat event twice.
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).equals(typeId)) {
				repeat = true;
				Mofang.onEvent(this, "对比添加按钮点击", "重复添加");
			}
		}
		if (!repeat) {
			api.addContrastProduct(typeId, name, "", photo);
			Mofang.onEvent(this, "对比添加按钮点击", "添加");
		}
		Intent vs_intent = new Intent(CarTypeActivity.this,
				ProductVsActivity.class);
		// "-1" is passed instead of the real typeId; the model already reached the compare screen
		// through the list above.
		vs_intent.putExtra("typeId", "-1");
		vs_intent.putExtra("productName", name);
		startActivity(vs_intent);
	}

	/**
	 * The three tab branches show the chosen tab's background, darken its text and grey the other
	 * two before loading that tab's URL. The calculate button and its layout open the same screen,
	 * and the favorite icon and its layout run the same toggle.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.car_type_summary_layout) {
				summaryImageView.setVisibility(View.VISIBLE);
				parameterImageView.setVisibility(View.INVISIBLE);
				distributorImageView.setVisibility(View.INVISIBLE);
				summaryText.setTextColor(Color.argb(255, 2, 1, 0));
				parameterText.setTextColor(Color.argb(255, 85, 85, 85));
				distributorText.setTextColor(Color.argb(255, 85, 85, 85));
				webview.loadUrl(summaryUrl);
				checkNet();
			} else if (v.getId() == R.id.car_type_parameter_layout) {
				parameterImageView.setVisibility(View.VISIBLE);
				summaryImageView.setVisibility(View.INVISIBLE);
				distributorImageView.setVisibility(View.INVISIBLE);
				parameterText.setTextColor(Color.argb(255, 2, 1, 0));
				summaryText.setTextColor(Color.argb(255, 85, 85, 85));
				distributorText.setTextColor(Color.argb(255, 85, 85, 85));
				webview.loadUrl(parameterUrl);
				checkNet();
			} else if (v.getId() == R.id.car_type_distributor_layout) {
				distributorImageView.setVisibility(View.VISIBLE);
				parameterImageView.setVisibility(View.INVISIBLE);
				summaryImageView.setVisibility(View.INVISIBLE);
				distributorText.setTextColor(Color.argb(255, 2, 1, 0));
				parameterText.setTextColor(Color.argb(255, 85, 85, 85));
				summaryText.setTextColor(Color.argb(255, 85, 85, 85));
				webview.loadUrl(distributorUrl);
				checkNet();
			} else if (v.getId() == R.id.car_type_vs_button) {
				gotoVs();

			} else if (v.getId() == R.id.car_type_caculate_button) {
				Intent intent = new Intent(CarTypeActivity.this,
						OnlineProductBrandVSResultActivity.class);
				intent.putExtra("brandId", typeId);
				startActivity(intent);
			} else if (v.getId() == R.id.car_type_caculate_layout) {
				Intent intent = new Intent(CarTypeActivity.this,
						OnlineProductBrandVSResultActivity.class);
				intent.putExtra("brandId", typeId);
				startActivity(intent);
			} else if (v.getId() == R.id.car_favorite_button) {
				// Toggles on the database state rather than the icon, then initFavorite redraws
				// the icon from that state.
				if (AutoFavoriteDBHelper.checkAutoFavorite(auto))
					AutoFavoriteDBHelper.deleteAutoFavorite(auto);
				else {
					AutoFavoriteDBHelper.addAutoFavorite(auto);
					Mofang.onEvent(CarTypeActivity.this, "车型收藏统计",
							auto.getTittle());
				}
				initFavorite();
			} else if (v.getId() == R.id.car_type_favorite_layout) {
				if (AutoFavoriteDBHelper.checkAutoFavorite(auto))
					AutoFavoriteDBHelper.deleteAutoFavorite(auto);
				else {
					AutoFavoriteDBHelper.addAutoFavorite(auto);
					Mofang.onEvent(CarTypeActivity.this, "车型收藏统计",
							auto.getTittle());
				}
				initFavorite();
			}

		}
	};

	/**
	 * The URL arrives already URL-decoded, so the text after the prefix is shown as the number to
	 * confirm.
	 */
	private void callTel(final String url) {
		String tel = url.replace("pcaction://webview_tel/", "");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("确认拨打电话:" + tel + "?");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tel = url.replace("pcaction://webview_tel/", "");
				// An empty number after the prefix closes the dialog without placing a call.
				if (tel != null && !"".equals(tel)) {
					// ACTION_CALL dials at once, without the dialer's own confirmation, so this
					// dialog is the only confirmation step.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + tel));
					startActivity(intent);
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so the city is read again even when the picker returns
		// without a result.
		if (requestCode == this.requestCode) {
			city = CitySwitchActivity.getSelectInfo();
			areaId = city.getId();
			areaName = city.getCity();
			Logs.v("car type cityName", areaName);
			Logs.v("car type areaId", areaId);

			// Starts again from the base interface, so repeated city changes do not stack query
			// parameters. Example: model 100, area 5 named X gives
			// base?modelId=100&areaId=5&areaName=X.
			distributorUrl = Config.getInterface("intf-product-type-distributor");
			distributorUrl += "?modelId=" + typeId;
			distributorUrl += "&areaId=" + areaId + "&areaName=" + areaName;
			Logs.v("ly", "city switch url = " + distributorUrl);
			// Loads the distributor page directly, whichever tab is highlighted.
			webview.loadUrl(distributorUrl);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The network call runs off the main thread. The fields are written here, and the UI work is
	 * left to nameHandler.
	 */
	private void getNameAndLogoThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the summary in JSON form, for example base + "100?fmt=json" for model
				// 100.
				String url = Config.getInterface("intf-product-type-summary")
						+ typeId + "?fmt=json";
				String[] nameAndLogo = AutoApiService.getInstance(CarTypeActivity.this)
						.getCarModelLogoAndName(url, nameHandler);
				// The result array holds the name at index 0 and the photo URL at index 1.
				name = nameAndLogo[0];
				photo = nameAndLogo[1];
				Message msg = new Message();
				msg.what = MyBaseHandler.DOWNLOAD_SUCCESS;
				nameHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Must run before initView, which loads summaryUrl and checks name and photo.
	 */
	private void initData() {
		typeId = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		photo = getIntent().getStringExtra("photo");

		// network mode
		summaryUrl = summaryUrl + typeId;
		parameterUrl = parameterUrl + typeId;
		distributorUrl = distributorUrl + "?modelId=" + typeId;

		// city
		city = CitySwitchActivity.getSelectInfo();
		// The distributor URL starts from the city currently selected in CitySwitchActivity.
		areaId = city.getId();
		areaName = city.getCity();

		distributorUrl = distributorUrl + "&areaId=" + areaId + "&areaName="
				+ areaName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type_activity);

		// Resetting to the bare interfaces keeps initData's appends from building on a previous
		// value.
		summaryUrl = Config.getInterface("intf-product-type-summary");
		parameterUrl = Config.getInterface("intf-product-type-parameter");
		distributorUrl = Config.getInterface("intf-product-type-distributor");

		// Order matters: initView uses the URLs and extras that initData sets.
		initData();
		initView();
        //皮肤替换
        app_banner_background = (FrameLayout) findViewById(R.id.app_banner_background);
        SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		
		// The favorite layout's skin is applied after initView has looked it up.
		SkinUtils.setSkin(this, favoriteLayout, "app_button_background.png");
		// Sets the star from the database when the extras already provided name and photo;
		// otherwise nameHandler does this later.
		initFavorite();
		isBackPress = false;
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so connectivity is checked again each time.
		checkNet();
		super.onResume();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed, which typically starts finishing the activity.
		isBackPress = true;
	}

}
