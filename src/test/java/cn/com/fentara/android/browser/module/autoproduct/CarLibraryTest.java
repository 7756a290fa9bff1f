/*
 * Drives the car-library screens of app 6 against a local ContentServer and checks what each
 * screen shows and which screen each tap starts. Each test gets a fresh server and fresh settings
 * from setUp, and AutoApiService.isContrast, a static flag that makes model rows offer compare, is
 * cleared so one test's compare mode cannot reach the next. A tap's result is read with next,
 * which takes the intent the tap started. Background loads are awaited by idling the main looper
 * in waitFor. Screens embedded in tab frames and activity groups are reached through child by the
 * id their manager holds them under.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.model.CarSerialInfo;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.more.MoreFavoriteActivity;
import cn.com.fentara.android.browser.module.onlineproduct.CitySwitchActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ImageListDisplayActivity;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineProductBrandVSResultActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ProductImageGalleryActivity;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.stub.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The car library of the car site (app 6) against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarLibraryTest {
	/**
	 * A new server for each test, started in setUp and stopped in tearDown;
	 * seriesListShowsNoGroupsWhenTheServerIsDown stops it early.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		// These are set after initWithoutNetwork, so they replace whatever the settings file gave.
		Env.appID = 6;
		Config.WEBSITE = 2;
		// Compare mode is a static flag; tests that switch it on rely on this reset.
		AutoApiService.isContrast = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls done every 50 ms for up to ten seconds, idling the main looper before each sleep so
	 * that posted callbacks and finished background loads reach the views. The final assert fails
	 * the test if done is still false at the deadline.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Waits up to five seconds for the next started intent and fails unless it targets expected.
	 * The intent is returned so the caller can check its extras or start it.
	 */
	private static Intent next(Class<?> expected) throws Exception {
		Intent intent = Screens.waitForStart(5000);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Looks up an embedded screen by the id its activity group registered it under;
	 * LocalActivityManager gives null for an unknown id.
	 */
	private static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	/**
	 * Builds child row 0 of the group straight from the adapter, with no convert view, then clicks
	 * item cell of the AdapterView that is that row's first child; all of a group's cells sit in
	 * that one row.
	 */
	private static void clickCell(ExpandableListView list, int group, int cell) {
		ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
		((AdapterView<?>) row.getChildAt(0)).performItemClick(null, cell, cell);
	}

	/**
	 * Hands url to the page's WebViewClient as if the page had navigated there, because
	 * Robolectric's WebView loads nothing; the client's pcaction handling then starts screens or
	 * shows dialogs.
	 */
	private static void override(Activity activity, int webViewId, String url) {
		WebView web = (WebView) activity.findViewById(webViewId);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void carTabListsTheSeriesOfAPriceRangeByMakerAndOpensOne() throws Exception {
		Activity frame = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainTabFrameActivity.class));
		((TabActivity) frame).getTabHost().setCurrentTab(1);
		final Activity group = ((ActivityGroup) frame).getLocalActivityManager().getCurrentActivity();
		assertTrue(group instanceof CarBrandListActivity);
		// Price-range button 3 opens the 12-18万 list, which the group registers under that label.
		ViewGroup prices = (ViewGroup) group.findViewById(R.id.car_brand_list_price_layout);
		prices.getChildAt(3).performClick();
		final Activity list = child(group, "12-18万");
		// The list is nested two levels deep: the price list sits inside the brand group, which
		// sits inside the tab frame.
		assertTrue(list.getParent() == group && group.getParent() == frame);
		final ExpandableListView expandList = (ExpandableListView) list.findViewById(R.id.car_price_listview);
		// The adapter is set only once the makers have loaded, so it is awaited before the groups
		// are counted.
		waitFor(() -> expandList.getExpandableListAdapter() != null);
		assertEquals(2, expandList.getExpandableListAdapter().getGroupCount());
		assertTrue(expandList.isGroupExpanded(1));

		// The letter bar: S is 上海大众 (group 1); a letter without a maker leaves the list.
		View bar = list.findViewById(R.id.car_price_list);
		// Lays the bar out at 24 by 260 so touch heights fall on letters: y 185 moves the list to
		// position 2, while y 5 lands on a letter with no maker and leaves position 2 in place.
		bar.layout(0, 0, 24, 260);
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 185, 0));
		assertEquals(2, selected(expandList));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(2, selected(expandList));

		// Cell 0 of group 1 is the first series of the second maker, which the intent names as 朗逸
		// with id 2002.
		clickCell(expandList, 1, 0);
		Intent series = next(CarSeriesTerminalMainActivity.class);
		assertEquals("朗逸", series.getStringExtra("carName"));
		assertEquals("2002", series.getStringExtra("id"));
	}

	@Test
	public void aRecycledRowOfAMakerWithoutSeriesShowsNoSeries() {
		CarSerials series = new CarSerials();
		series.setName("朗逸");
		CarManufacturer full = new CarManufacturer();
		full.setCarSerials(Arrays.asList(series));
		CarManufacturer empty = new CarManufacturer();
		empty.setCarSerials(new ArrayList<CarSerials>());
		CarSerialListAdapter adapter = new CarSerialListAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
				Arrays.asList(full, empty));
		// Fills a row for the maker that has a series, then passes that row back as the convert
		// view for the maker without series; the AdapterView inside must lose its adapter instead
		// of keeping the recycled series.
		ViewGroup row = (ViewGroup) adapter.getChildView(0, 0, true, null, null);
		adapter.getChildView(1, 0, true, row, null);
		assertTrue(((AdapterView<?>) row.getChildAt(0)).getAdapter() == null);
	}

	/**
	 * In touch mode a ListView keeps a requested selection pending in mResurrectToPosition instead
	 * of selecting it, so that field is read by reflection; otherwise the selected position is
	 * used.
	 */
	private static int selected(ExpandableListView list) {
		return list.isInTouchMode() ? (Integer) ReflectionHelpers.getField(list, "mResurrectToPosition")
				: list.getSelectedItemPosition();
	}

	/**
	 * Opens a series screen and waits until its summary has loaded, which the model-count text
	 * marks.
	 */
	private Activity openSeries(String id, String name) throws Exception {
		final Activity term = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CarSeriesTerminalMainActivity.class)
				.putExtra("carName", name).putExtra("id", id));
		waitFor(() -> Screens.texts(term).contains("个车型"));
		return term;
	}

	/** The texts after a layout pass, which lists draw their rows in. */
	private static String shown(Activity activity) {
		// Exact specs of 480 by 2000 make the pass independent of the Robolectric screen size, and
		// lists build rows only for the height they are given.
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 2000);
		return Screens.texts(activity);
	}

	/**
	 * Taps tab i of the series screen's navigation bar; the tests below use 1 for articles, 2 for
	 * koubei and 3 for images.
	 */
	private static void tab(Activity term, int i) {
		((ViewGroup) term.findViewById(R.id.car_series_terminal_navicontent_layout)).getChildAt(i).performClick();
	}

	@Test
	public void seriesSummaryShowsFactsAndModelsAndOpensModelForumAndCompare() throws Exception {
		Activity term = openSeries("2001", "速腾");
		String texts = shown(term);
		assertTrue(texts, texts.contains("速腾 | 紧凑型车 | 13.18-19.68万 | 论坛 |"));
		assertTrue(texts, texts.contains("4008100100") && texts.contains("共有2个车型"));
		assertTrue(texts, texts.contains("速腾 2012款 1.4TSI 手动 时尚型 | 在售 | 13.18万"));
		// With compare mode off, as setUp leaves it, no model row offers 对比.
		assertFalse(texts.contains("对比"));
		Activity summary = child(term, "summary");
		ListView list = (ListView) summary.findViewById(R.id.car_serials_summary_list);

		list.performItemClick(null, 2, 2);
		Intent model = next(CarTypeActivity.class);
		assertEquals("3002", model.getStringExtra("id"));
		assertEquals("速腾 2012款 1.4TSI 自动 豪华型", model.getStringExtra("name"));

		// Series 2001 has forum 12; the topic list screen then loads it and puts the series name
		// first.
		summary.findViewById(R.id.car_serial_summary_bbs_button).performClick();
		Intent forum = next(BbsTopicListActivity.class);
		assertEquals("12", forum.getStringExtra("id"));
		final Activity topics = Screens.start(forum);
		waitFor(() -> Screens.texts(topics).contains("[热] 提车作业"));
		assertTrue(Screens.texts(topics).startsWith("速腾论坛"));

		// While a second model is being chosen for the compare screen, each model offers 对比.
		AutoApiService.isContrast = true;
		// The row is built straight from the adapter after the flag changes, because rows already
		// on screen were built with compare off.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.car_serial_contrast_button).getVisibility());
		row.findViewById(R.id.car_serial_contrast_button).performClick();
		Intent vs = next(ProductVsActivity.class);
		assertEquals("-1", vs.getStringExtra("typeId"));
		assertEquals("速腾 2012款 1.4TSI 手动 时尚型", vs.getStringExtra("productName"));
	}

	@Test
	public void summaryShowsNoDataForEmptyValuesAndNoForumOrPhoneWhereThereIsNone() throws Exception {
		Activity term = openSeries("2002", "朗逸");
		String texts = shown(term);
		assertTrue(texts, texts.contains("缺点 | 暂无数据 |"));
		assertTrue(texts, texts.contains("停产 | 暂无数据"));
		Activity camry = openSeries("2003", "凯美瑞");
		// Series 2003 has no phone number and no forum, so the number is absent and the forum
		// button only shows the not-found toast.
		assertFalse(Screens.texts(camry).contains("4008100100"));
		child(camry, "summary").findViewById(R.id.car_serial_summary_bbs_button).performClick();
		assertEquals("未找到对应论坛", ShadowToast.getTextOfLatestToast());
		// A forum id that is the text null finds no forum either.
		Activity summary = child(camry, "summary");
		((CarSerialInfo) ReflectionHelpers.getField(summary, "carSerialInfo")).setBbsId("null");
		// Clearing the recorded toast makes the next assert depend on the second tap and not on
		// the first toast.
		ShadowToast.reset();
		summary.findViewById(R.id.car_serial_summary_bbs_button).performClick();
		assertEquals("未找到对应论坛", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seriesTabsShowArticlesReviewsAndPhotos() throws Exception {
		Activity term = openSeries("2001", "速腾");
		tab(term, 1);
		final Activity articles = child(term, "article");
		waitFor(() -> Screens.texts(articles).contains("2012款速腾试驾 | 汽车 | 4"));
		// With the whole article list loaded, the footer that pages in more stays gone.
		assertEquals(View.GONE, articles.findViewById(R.id.footer_layout).getVisibility());
		((ListView) articles.findViewById(R.id.car_series_article_act_listview)).performItemClick(null, 0, 0);
		assertEquals("6", next(InformationArticleActivity.class).getStringExtra("id"));

		tab(term, 2);
		Activity koubei = child(term, "koubei");
		WebView web = (WebView) koubei.findViewById(R.id.car_serial_koubei);
		// The koubei tab is a web page: the koubei interface URL followed by the series id.
		assertEquals(Config.getInterface("intf-product-koubei") + "2001", shadowOf(web).getLastLoadedUrl());
		// A postComment link inside the page opens the comment screen for the id in the link.
		override(koubei, R.id.car_serial_koubei, "pcaction://postComment/2001");
		assertEquals("2001", next(CarCommentActivity.class).getStringExtra("carSerialId"));

		tab(term, 3);
		final Activity photos = child(term, "image");
		final ExpandableListView groups = (ExpandableListView) photos.findViewById(R.id.car_serial_photo_listview);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// Two photo groups: the more button on group 1's header opens that type's full image list,
		// and cell 1 of group 0 opens the gallery at index 1 of type 1.
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		View head = groups.getExpandableListAdapter().getGroupView(1, true, null, groups);
		head.findViewById(R.id.car_serial_photo_more).performClick();
		Intent more = next(ImageListDisplayActivity.class);
		assertEquals("2", more.getStringExtra("typeId"));
		assertEquals("内饰", more.getStringExtra("typeName"));
		clickCell(groups, 0, 1);
		Intent gallery = next(ProductImageGalleryActivity.class);
		assertEquals("1", gallery.getStringExtra("typeId"));
		assertEquals("2001", gallery.getStringExtra("serialId"));
		assertEquals(1, gallery.getIntExtra("index", -1));
	}

	@Test
	public void anOlderArticleScreenLoadsItsNextPageIntoItsOwnList() throws Exception {
		Activity camry = openSeries("2003", "凯美瑞");
		tab(camry, 1);
		final Activity older = child(camry, "article");
		final ListView list = (ListView) older.findViewById(R.id.car_series_article_act_listview);
		// The older series' first page is awaited before a newer series is opened on top, so both
		// article screens exist while the older one pages.
		waitFor(() -> list.getAdapter().getCount() == 11);
		Activity sagitar = openSeries("2001", "速腾");
		tab(sagitar, 1);
		final ListView newer = (ListView) child(sagitar, "article").findViewById(R.id.car_series_article_act_listview);
		waitFor(() -> newer.getAdapter().getCount() == 2);

		// Scrolled to its end, the older screen shows page 2 below its first ten articles.
		shown(camry);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The page request runs in the background, so the count is awaited; 12 rows means page 2
		// was appended to the older list.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(View.GONE, older.findViewById(R.id.footer_layout).getVisibility());
		// The newer screen keeps its 2 rows, so the page reached the screen that asked for it and
		// not the one opened last.
		assertEquals(2, newer.getAdapter().getCount());
	}

	@Test
	public void seriesFavouriteIsSavedAndRemovedAndListedInMyFavourites() throws Exception {
		Activity term = openSeries("2001", "速腾");
		// A second series opened on top, whose summary loads last, leaves this screen's favourite alone.
		openSeries("2003", "凯美瑞");
		// The favourite button toggles: the first tap saves series 2001 with type 2, and the
		// second tap below removes it.
		View button = term.findViewById(R.id.car_series_favolite_button);
		button.performClick();
		AutoFavorite series = new AutoFavorite();
		series.setId("2001");
		series.setType(2);
		assertTrue(AutoFavoriteDBHelper.checkAutoFavorite(series));
		// The favourites list puts 车系 before series names and 车型 before model names, and tapping
		// an entry reopens it.
		Activity favourites = Screens.start(new Intent(term, MoreFavoriteActivity.class));
		assertTrue(Screens.texts(favourites), Screens.texts(favourites).contains("车系  速腾"));
		((ListView) favourites.findViewById(R.id.more_favorite_listview)).performItemClick(null, 0, 0);
		Intent open = next(CarSeriesTerminalMainActivity.class);
		assertEquals("2001", open.getStringExtra("id"));
		button.performClick();
		assertFalse(AutoFavoriteDBHelper.checkAutoFavorite(series));
	}

	@Test
	public void favouritesAreKeptPerIdAndType() {
		AutoFavorite model = new AutoFavorite();
		model.setId("2001");
		model.setType(3);
		model.setTittle("x");
		AutoFavorite series = new AutoFavorite();
		series.setId("2001");
		series.setType(2);
		AutoFavoriteDBHelper.addAutoFavorite(model);
		// Adding the same id and type twice leaves a single entry.
		AutoFavoriteDBHelper.addAutoFavorite(model);
		assertTrue(AutoFavoriteDBHelper.checkAutoFavorite(model));
		// The same id with another type is a separate favourite, so checking or deleting the
		// series leaves the model alone.
		assertFalse(AutoFavoriteDBHelper.checkAutoFavorite(series));
		assertEquals(1, AutoFavoriteDBHelper.getAutoFavorites().size());
		AutoFavoriteDBHelper.deleteAutoFavorite(series);
		assertTrue(AutoFavoriteDBHelper.checkAutoFavorite(model));
		AutoFavoriteDBHelper.deleteAutoFavorite(model);
		assertFalse(AutoFavoriteDBHelper.checkAutoFavorite(model));
	}

	@Test
	public void modelPageFollowsItsLinksAndKeepsItsFavourite() throws Exception {
		// The photo extra is later handed to the forum screen as its logo URL.
		Activity type = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CarTypeActivity.class)
				.putExtra("id", "3001").putExtra("name", "速腾 手动").putExtra("photo", "p.png"));
		WebView web = (WebView) type.findViewById(R.id.car_type_webview);
		assertEquals(Config.getInterface("intf-product-type-summary") + "3001", shadowOf(web).getLastLoadedUrl());
		// The parameter tab reloads the same WebView with the parameter interface for the model
		// id.
		type.findViewById(R.id.car_type_parameter_layout).performClick();
		assertEquals(Config.getInterface("intf-product-type-parameter") + "3001", shadowOf(web).getLastLoadedUrl());

		// The link carries URL-encoded JSON with a bbsId: 12 opens that forum, and 0 below gives
		// the not-found toast.
		override(type, R.id.car_type_webview, "pcaction://webview_bbs/pcauto?json=%7B%22bbsId%22%3A12%7D");
		Intent forum = next(BbsTopicListActivity.class);
		assertEquals("12", forum.getStringExtra("id"));
		assertEquals("p.png", forum.getStringExtra("forumLogoUrl"));
		override(type, R.id.car_type_webview, "pcaction://webview_bbs/pcauto?json=%7B%22bbsId%22%3A0%7D");
		assertEquals("未找到此车型对应论坛.", ShadowToast.getTextOfLatestToast());

		String select = "{\"select\":[\"0\",\"全国\",\"101\",\"北京\"]}";
		// The select JSON is passed on unchanged as cityJson; an OK result from the city screen
		// reloads the page with the model id and an area id appended.
		override(type, R.id.car_type_webview, "pcaction://webview_select?json=" + select);
		assertEquals(select, next(CitySwitchActivity.class).getStringExtra("cityJson"));
		shadowOf(type).receiveResult(new Intent(type, CitySwitchActivity.class), Activity.RESULT_OK, null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("?modelId=3001&areaId="));

		// A tel link asks for confirmation first; only the positive button starts ACTION_CALL with
		// a tel: URI.
		override(type, R.id.car_type_webview, "pcaction://webview_tel/01088888888");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拨打电话:01088888888?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = Screens.waitForStart(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01088888888", call.getDataString());

		type.findViewById(R.id.car_type_caculate_button).performClick();
		assertEquals("3001", next(OnlineProductBrandVSResultActivity.class).getStringExtra("brandId"));
		type.findViewById(R.id.car_type_vs_button).performClick();
		assertEquals("速腾 手动", next(ProductVsActivity.class).getStringExtra("productName"));

		// The favourite layout saves the model; car_favorite_button removes it again further down,
		// after which a fresh favourites screen no longer lists it.
		type.findViewById(R.id.car_type_favorite_layout).performClick();
		Activity favourites = Screens.start(new Intent(type, MoreFavoriteActivity.class));
		assertTrue(Screens.texts(favourites).contains("车型  速腾 手动"));
		((ListView) favourites.findViewById(R.id.more_favorite_listview)).performItemClick(null, 0, 0);
		assertEquals("3001", next(CarTypeActivity.class).getStringExtra("id"));
		type.findViewById(R.id.car_favorite_button).performClick();
		assertFalse(Screens.texts(Screens.start(new Intent(type, MoreFavoriteActivity.class))).contains("速腾 手动"));
	}

	@Test
	public void modelOpenedByIdAloneFetchesItsNameThenOffersCompare() throws Exception {
		// Given only an id, the screen fetches the name from the server; the compare button stays
		// hidden until then, because compare needs the name.
		final Activity type = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CarTypeActivity.class)
				.putExtra("id", "3002"));
		final View vs = type.findViewById(R.id.car_type_vs_button);
		waitFor(() -> vs.getVisibility() == View.VISIBLE);
		vs.performClick();
		assertEquals("速腾 2012款 1.4TSI 自动 豪华型", next(ProductVsActivity.class).getStringExtra("productName"));
	}

	@Test
	public void compareAddChoosesABrandThenOneOfItsSeries() throws Exception {
		Activity vs = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ProductVsActivity.class)
				.putExtra("typeId", "-1").putExtra("productName", "速腾"));
		// Adding a second product switches compare mode on and opens the brand chooser.
		vs.findViewById(R.id.right_add_layout).performClick();
		assertTrue(AutoApiService.isContrast);
		final Activity choice = Screens.start(next(CarBrandChoiceListActivity.class));
		final ListView brands = (ListView) choice.findViewById(R.id.car_brand_choice_listview);
		// Brand rows read as letter, two spaces, name; row 1 is the second of the two brands.
		waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 2);
		assertEquals("F  丰田", brands.getAdapter().getItem(1));
		brands.performItemClick(null, 1, 1);
		final ExpandableListView serials = (ExpandableListView) choice.findViewById(R.id.car_brand_choice_serials);
		// Choosing a brand reveals its series list once loaded; cell 0 of its single group opens
		// 凯美瑞.
		waitFor(() -> serials.getVisibility() == View.VISIBLE);
		assertEquals(1, serials.getExpandableListAdapter().getGroupCount());
		clickCell(serials, 0, 0);
		assertEquals("凯美瑞", next(CarSeriesTerminalMainActivity.class).getStringExtra("carName"));
	}

	@Test
	public void seriesListShowsNoGroupsWhenTheServerIsDown() throws Exception {
		// The server is stopped before any screen starts, so the list's request finds no server.
		server.stop();
		Activity frame = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainTabFrameActivity.class));
		((TabActivity) frame).getTabHost().setCurrentTab(1);
		final Activity list = child(((ActivityGroup) frame).getLocalActivityManager().getCurrentActivity(), "5万以下");
		final View progress = list.findViewById(R.id.car_serials_list_loadprogress);
		// Loading ends with the progress view gone and no adapter set, so no groups are listed.
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(((ExpandableListView) list.findViewById(R.id.car_price_listview)).getExpandableListAdapter() == null);
	}
}
