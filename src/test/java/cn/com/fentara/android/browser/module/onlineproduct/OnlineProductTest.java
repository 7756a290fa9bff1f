/*
 * Exercises the product library screens under Robolectric against a local ContentServer that each
 * test starts and stops: home categories, brand lists, paged and sorted product lists, the detail
 * screen's tabs, the picture gallery and the compare store. Each test starts activities through
 * Screens and then polls with until, which idles the main looper between checks so that replies
 * from background loads can be applied. The helpers find views by type, read a row's visible texts
 * through its adapter, and click list items to capture the intent they start. Contrast products
 * are held by OnlineApiService across screens, so setUp empties them before every test.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.app.LocalActivityManager;
import android.widget.ViewFlipper;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.stub.ContentServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The product library: category home, brands, product list and the detail's tabs, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProductTest {
	/**
	 * Tests read its base URL to build the URLs they expect, and its hit counters to see requests
	 * the app made.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// start binds the port named by the intf- settings in config.properties, so the app's
		// configured URLs reach this server; it throws if the port is still taken.
		server = ContentServer.start();
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		OnlineApiService service = OnlineApiService.getInstance(RuntimeEnvironment.getApplication());
		// A null list means nothing has been stored yet, so there is nothing to clear.
		if (service.getContrastProducts() != null) {
			service.clearContrastProducts();
		}
	}

	@After
	public void tearDown() {
		// Frees the port for the next test's start; stop does nothing on a second call.
		server.stop();
	}


	/**
	 * Polls the condition for up to 10000 ms, sleeping 50 ms between failed checks so that server
	 * threads can reply; a condition that already holds returns on the first pass without
	 * sleeping.
	 */
	static void until(String what, Callable<Boolean> ok) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted callbacks, such as the results of loads, run only when the looper is idled
			// here, so this comes before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.call()) {
				return;
			}
			// The deadline is tested only after a failed check, so work posted before time ran out
			// still gets one last look.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The first view of the given type under the view, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		// Depth first in child order, testing the view before its children, so a matching
		// ViewGroup wins over any match inside it.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row of a list or grid as a user would, and returns the screen that it starts. */
	static Intent clickItem(android.widget.AdapterView<?> list, int position) throws Exception {
		// A null view makes the list's OnItemClickListener get position as both position and id;
		// the intent the handler starts is then awaited for up to 5000 ms.
		list.performItemClick(null, position, position);
		return Screens.waitForStart(5000);
	}

	/** The texts of a row as its adapter draws it. */
	static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		// A null convertView makes the adapter build a fresh row, so the texts reflect the data at
		// that position even when the row is off screen.
		texts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// Only visible TextViews with text count, each followed by "|": a row with a name and a
		// price reads "name|price|", and a hidden or empty label adds nothing.
		if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE
				&& ((android.widget.TextView) view).getText().length() > 0) {
			out.append(((android.widget.TextView) view).getText()).append("|");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static Activity home() throws Exception {
		MainTabFrameActivity main = (MainTabFrameActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainTabFrameActivity.class));
		// Tab 1 holds the product home as a child activity, so views are looked up in the
		// LocalActivityManager's current activity, whose getParent gives back the main frame.
		main.getTabHost().setCurrentTab(1);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The brand list of the home grid's category at the position, loaded. */
	static Activity brands(int category) throws Exception {
		Activity home = home();
		Intent intent = clickItem((GridView) home.findViewById(R.id.product_category_grid_view), category);
		// The target is checked before Screens.start runs the intent.
		assertEquals(OnlineBrandCategoryActivity.class.getName(), intent.getComponent().getClassName());
		final Activity brands = Screens.start(intent);
		// brand_progress becomes GONE once a load ends, whether or not it returned brands.
		until("the brands", () -> brands.findViewById(R.id.brand_progress).getVisibility() == View.GONE);
		return brands;
	}

	static ProductListViewActivity list(Intent intent) throws Exception {
		final ProductListViewActivity list = (ProductListViewActivity) Screens.start(intent);
		until("the products", () -> list.findViewById(R.id.product_list_loadprogress).getVisibility() == View.GONE);
		return list;
	}

	@Test
	public void theHomeTabShowsCategoriesTopBrandsDiyAndHotKeywordsAndBackUnwinds() throws Exception {
		final Activity home = home();
		final Activity main = home.getParent();
		// The texts of the whole main frame are polled because the top-brand line fills in after a
		// later reply; nameTop gives at most three brand names per category.
		until("top brands", () -> Screens.texts(main).contains("苹果    三星 | 联想"));
		assertTrue(Screens.texts(main).contains("手机"));
		assertEquals(5, ((ListView) home.findViewById(R.id.onine_product_category_listview)).getAdapter().getCount());

		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.product_category_grid_flipper);
		((GridView) home.findViewById(R.id.product_category_grid_view)).performItemClick(null, 7, 7);
		assertEquals(1, flipper.getDisplayedChild());
		until("the DIY grid", () -> Screens.texts(main).contains("CPU"));
		// The first back only flips from the DIY grid to child 0 and keeps the frame open; only a
		// second back, on the first grid, finishes the main frame.
		home.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(main.isFinishing());
		home.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBrandListShowsRecommendedAndAllBrandsAndTheLetterBarJumps() throws Exception {
		final Activity brands = brands(0);
		String texts = Screens.texts(brands);
		// The recommended section comes first, then all brands grouped by letter in the TreeMap
		// order that the server's sections() produces.
		assertTrue(texts, texts.matches(".*推荐品牌 \\| 苹果 \\| 三星 \\| 所有品牌 \\| L \\| 联想 \\| P \\| 苹果 .*"));

		ExpandableListView list = (ExpandableListView) brands.findViewById(R.id.expandableListView);
		View bar = brands.findViewById(R.id.online_brand_list);
		// indexes 推荐, L, P, S: a touch on the third quarter of the bar goes to group P
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 5 / 8f, 0));
		// Runs whatever the touch posted to the main looper before the selection is read.
		shadowOf(Looper.getMainLooper()).idle();
		// With four index letters each band is a quarter of the bar: 5/8 of the height is 0.625,
		// within [0.5, 0.75), which is band 2, so group 2 is selected.
		assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
	}

	@Test
	public void brandGroupsWithoutRecommendationsAndWithoutBrands() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineBrandCategoryActivity.class);
		// This category's brands have no recommended ones, so the recommended header must be
		// absent while the letter groups still show.
		intent.putExtra("brand_id", "20812");
		final Activity cpu = Screens.start(intent);
		until("the brands", () -> cpu.findViewById(R.id.brand_progress).getVisibility() == View.GONE);
		String texts = Screens.texts(cpu);
		assertTrue(texts, texts.matches(".*所有品牌 \\| A \\| AMD .*Y \\| 英特尔 .*"));
		assertFalse(texts.contains("推荐品牌"));

		// The intent is reused with another brand_id; a category without brands ends its load with
		// a toast instead of a list.
		intent.putExtra("brand_id", "20928");
		final Activity none = Screens.start(intent);
		until("the brands", () -> none.findViewById(R.id.brand_progress).getVisibility() == View.GONE);
		assertEquals("没有品牌", ShadowToast.getTextOfLatestToast());

		// Adding isUltrabookCategory to the same intent opens the ultrabook page, whose see-more
		// button starts UltrabookWebViewActivity.
		intent.putExtra("isUltrabookCategory", true);
		final Activity ultrabook = Screens.start(intent);
		until("the ultrabook page", () -> ultrabook.findViewById(R.id.product_see_ultrabook) != null);
		ultrabook.findViewById(R.id.product_see_ultrabook).performClick();
		assertEquals(UltrabookWebViewActivity.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());
		// hits counts requests to intf-counter/ultrabook-whatis; the request runs off the main
		// thread, so the count is polled rather than asserted once.
		until("the count", () -> server.hits("ultrabook-whatis") == 1);
	}

	@Test
	public void theProductListPagesSortsAndOpensTheDetail() throws Exception {
		Activity brands = brands(9);
		// The brand screen's grid is found by type rather than by id.
		MyGridView grid = find(brands.getWindow().getDecorView(), MyGridView.class);
		final ProductListViewActivity list = list(clickItem(grid, 0));
		final ListView rows = (ListView) list.findViewById(R.id.product_sort_listview);
		// Every request appends orderId and pageNo to this URL, and the server's sorted() and
		// page() read them.
		String base = server.base() + "/intf-product-list-json/39957?brandId=8";
		assertEquals("液晶电视", ((android.widget.TextView) list.findViewById(R.id.product_list_title)).getText().toString());
		// 11 is one more than the ten products of page 1 (the server's default pageSize); after
		// page 2 adds its one product the count is 12, with that product at row 10, so the extra
		// row sits after the products.
		until("page 1", () -> rows.getAdapter().getCount() == 11);
		assertEquals("海信 LED51|￥3100.0|", row(rows, 0));
		assertEquals("海信 LED42| ￥ 停产|", row(rows, 9));

		// The list's own scroll listener is fetched by reflection and called directly: first 5
		// plus 6 visible reaches the total of 11, the bottom, and the idle state that follows
		// requests the next page.
		android.widget.AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
		scroll.onScroll(rows, 5, 6, 11);
		scroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until("page 2", () -> rows.getAdapter().getCount() == 12);
		// jsonUrl keeps the last URL requested, here the default orderId 1 with pageNo 2.
		assertEquals(base + "&orderId=1&pageNo=2", ReflectionHelpers.getField(list, "jsonUrl"));
		assertEquals("海信 LED41| ￥ 新品|", row(rows, 10));

		list.findViewById(R.id.online_product_sort_list_hint).performClick();
		View priceLow = ((android.widget.PopupWindow) ReflectionHelpers.getField(list, "pop")).getContentView()
				.findViewById(R.id.online_product_as_price_lower_sort);
		// The price-low item is driven by a down and an up touch; after the up the URL carries
		// orderId 4 and starts again at pageNo 1.
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(base + "&orderId=4&pageNo=1", ReflectionHelpers.getField(list, "jsonUrl"));
		until("the price order", () -> rows.getAdapter().getCount() == 11);
		assertEquals("价低", ((android.widget.TextView) list.findViewById(R.id.product_selectMachine)).getText().toString());
		// The server's dbl turns a missing price into 0, so under ascending order an item without
		// a price leads and a priced one appears at row 2.
		assertEquals("海信 LED41| ￥ 新品|", row(rows, 0));
		assertEquals("海信 LED43|￥2300.0|", row(rows, 2));

		// The detail intent carries the clicked row's id and name, the list's typeId and the
		// category title.
		Intent detail = clickItem(rows, 2);
		assertEquals(OnlineProductDetailMainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1103", detail.getStringExtra("id"));
		assertEquals("海信 LED43", detail.getStringExtra("productName"));
		assertEquals("39957", detail.getStringExtra("typeId"));
		assertEquals("液晶电视", detail.getStringExtra("category"));
	}

	@Test
	public void theProductListKeepsToTheLatestOrderAndPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListViewActivity.class);
		// a reply without "data"
		intent.putExtra("selectResultUrl", server.base() + "/intf-product-brand-list/20937?x=1");
		list(intent);
		assertEquals("无相关产品!", ShadowToast.getTextOfLatestToast());

		// a new order while the first page is still being read
		intent.putExtra("selectResultUrl", server.base() + "/intf-product-list-json/39957?brandId=8");
		// Started without list() so that the first load is still running when the new order is
		// chosen.
		ProductListViewActivity list = (ProductListViewActivity) Screens.start(intent);
		list.findViewById(R.id.online_product_sort_list_hint).performClick();
		View priceLow = ((android.widget.PopupWindow) ReflectionHelpers.getField(list, "pop")).getContentView()
				.findViewById(R.id.online_product_as_price_lower_sort);
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		final java.util.List<?> beans = ReflectionHelpers.getField(list, "beans");
		// beans filling shows the first page's reply has arrived; only then does the up touch
		// issue the price order, and the rows must end in price order.
		until("the first product", () -> !beans.isEmpty());
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		final ListView rows = (ListView) list.findViewById(R.id.product_sort_listview);
		until("the price order", () -> rows.getAdapter().getCount() == 11);
		assertEquals("海信 LED41| ￥ 新品|", row(rows, 0));

		// the bottom reached twice while the next page loads
		intent.putExtra("selectResultUrl", server.base() + "/intf-product-list-json/39957?brandId=8&pageSize=2");
		final ListView pages = (ListView) list(intent).findViewById(R.id.product_sort_listview);
		android.widget.AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(pages, "mOnScrollListener");
		scroll.onScroll(pages, 0, 3, 3);
		scroll.onScrollStateChanged(pages, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(pages, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until("page 2", () -> pages.getAdapter().getCount() == 5);
		assertEquals("海信 LED49|￥2900.0|", row(pages, 2));
	}

	static Intent detailIntent(String id, String name) {
		// Mirrors the extras a product row sends to the detail screen, for a product of type
		// 20937.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineProductDetailMainActivity.class);
		intent.putExtra("category", "手机");
		intent.putExtra("productName", name);
		intent.putExtra("id", id);
		intent.putExtra("typeId", "20937");
		intent.putExtra("brandId", "1");
		intent.putExtra("imgUrl", "http://127.0.0.1:18080/img/p" + id + ".png");
		return intent;
	}

	static String url(Activity child, int webViewId) {
		// The WebView's shadow keeps the last URL passed to loadUrl, so each tab's page is checked
		// without loading it.
		return shadowOf((WebView) child.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void theDetailShowsItsSixTabsAsChildScreens() throws Exception {
		final OnlineProductDetailMainActivity detail = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1001", "苹果 iPhone 4S"));
		LinearLayout navi = (LinearLayout) detail.findViewById(R.id.product_detail_navicontent_layout);
		StringBuilder titles = new StringBuilder();
		texts(navi, titles);
		assertEquals("概述|参数|报价|图片|资讯|点评|", titles.toString());
		// Each tab is a child activity kept under an id such as summary or paramer; the parameter
		// tab reuses the summary WebView's id.
		LocalActivityManager tabs = detail.getLocalActivityManager();
		assertEquals(server.base() + "/intf-product-summary/1001", url(tabs.getActivity("summary"), R.id.onlineproduct_detail_summary));
		navi.getChildAt(1).performClick();
		assertEquals(server.base() + "/intf-product-parameter/1001", url(tabs.getActivity("paramer"), R.id.onlineproduct_detail_summary));

		navi.getChildAt(2).performClick();
		final Activity quote = tabs.getActivity("quote");
		// The contrast button is hidden while the quote tab shows.
		assertEquals(View.GONE, detail.findViewById(R.id.product_contrast_button).getVisibility());
		assertEquals("全国", ((TextView) quote.findViewById(R.id.onlineproduct_detail_quote_city)).getText().toString());
		// The first quote asks for areaId 0, with the city name percent-encoded in UTF-8.
		assertEquals(server.base() + "/intf-product-quote/1001?areaId=0&areaName=%E5%85%A8%E5%9B%BD", url(quote, R.id.onlineproduct_detail_summary));
		quote.findViewById(R.id.onlineproduct_detail_quote_bottom).performClick();
		// The bottom bar starts the city picker with the product id; the server's areas() lists
		// the whole country plus each dealer city of model 1001, hence 3 rows.
		Intent pick = Screens.waitForStart(1000);
		assertEquals("1001", pick.getStringExtra("productId"));
		final Activity cities = Screens.start(pick);
		final ListView cityList = (ListView) cities.findViewById(R.id.citySwitchListView);
		until("the cities", () -> cityList.getAdapter().getCount() == 3);
		cityList.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		((OnlineQuoteActivity) quote).onActivityResult(1, Activity.RESULT_OK, null);
		// onActivityResult is called by hand; with RESULT_OK the quote shows the city picked above
		// and reloads with its areaId 101.
		assertEquals("北京", ((TextView) quote.findViewById(R.id.onlineproduct_detail_quote_city)).getText().toString());
		assertTrue(url(quote, R.id.onlineproduct_detail_summary).endsWith("/1001?areaId=101&areaName=%E5%8C%97%E4%BA%AC"));

		navi.getChildAt(4).performClick();
		final ListView news = (ListView) tabs.getActivity("information").findViewById(R.id.list);
		// The news tab lists the articles that intf-product-article-info finds by productId.
		until("the news", () -> news.getAdapter().getCount() == 2);
		assertEquals("北京中关村 iPhone 4S 报价回落|", row(news, 0));
		Intent article = clickItem(news, 0);
		assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("3", article.getStringExtra("id"));

		navi.getChildAt(5).performClick();
		WebView comments = (WebView) tabs.getActivity("comment").findViewById(R.id.onlineproduct_detail_summary);
		assertEquals(server.base() + "/intf-product-comment/1001", shadowOf(comments).getLastLoadedUrl());
		// pcaction links are handled by the tab's WebViewClient: postComment/1001 starts the score
		// screen for that product instead of loading a page.
		shadowOf(comments).getWebViewClient().shouldOverrideUrlLoading(comments, "pcaction://postComment/1001");
		Intent post = Screens.waitForStart(1000);
		assertEquals(OnlineCommentScoreActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("1001", post.getStringExtra("productId"));

		navi.getChildAt(0).performClick();
		// The button stores the shown product and opens ProductVsActivity; the counter then shows
		// one stored product.
		detail.findViewById(R.id.product_contrast_button).performClick();
		assertEquals(ProductVsActivity.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());
		assertEquals("1", ((TextView) detail.findViewById(R.id.product_contrast_num)).getText().toString());

		// Back out of the quote: the next quote starts again from the whole country
		navi.getChildAt(2).performClick();
		// getSelectInfo is static, so the picked city would carry into the next quote unless back
		// resets it to id 0.
		tabs.getActivity("quote").onBackPressed();
		assertEquals("全国", CitySwitchActivity.getSelectInfo().getCity());
		assertEquals("0", CitySwitchActivity.getSelectInfo().getId());
	}

	@Test
	public void anEarlierDetailHandsItsTabsItsOwnPicture() throws Exception {
		final OnlineProductDetailMainActivity first = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1001", "苹果 iPhone 4S"));
		final String picture = server.base() + "/img/p1001.png";
		// Two detail screens exist at once; the first one's picture tab, opened after the second
		// has loaded, must still get the first product's picture.
		until("the first product's head", () -> picture.equals(ReflectionHelpers.getField(first, "photo")));
		final OnlineProductDetailMainActivity second = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1002", "三星 Galaxy S III"));
		until("the second product's head", () -> (server.base() + "/img/p1002.png").equals(ReflectionHelpers.getField(second, "photo")));
		((LinearLayout) first.findViewById(R.id.product_detail_navicontent_layout)).getChildAt(3).performClick();
		assertEquals(picture, first.getLocalActivityManager().getActivity("image").getIntent().getStringExtra("forumLogoUrl"));
	}

	@Test
	public void thePicturesOpenTheGalleryWhichSavesAPicture() throws Exception {
		OnlineProductDetailMainActivity detail = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1001", "苹果 iPhone 4S"));
		((LinearLayout) detail.findViewById(R.id.product_detail_navicontent_layout)).getChildAt(3).performClick();
		final GridView grid = (GridView) detail.getLocalActivityManager().getActivity("image").findViewById(R.id.image_list_display_gridView);
		// Clicking picture 1 starts the gallery with that index.
		until("the pictures", () -> grid.getAdapter().getCount() == 2);
		Intent show = clickItem(grid, 1);
		assertEquals(1, show.getIntExtra("index", -1));
		final Activity gallery = Screens.start(show);
		// loadedPhoto maps the large picture's URL to a file path; String.valueOf turns a missing
		// entry into the text null, which names no existing file, so the wait keeps polling.
		final String big = server.base() + "/img/pic2.png?w=640&h=480";
		until("the picture", () -> new File(String.valueOf(
				cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader.loadedPhoto.get(big))).exists());
		// Saving needs external storage reported as mounted; the saved file's name then starts
		// with the current year and a dash.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		gallery.findViewById(R.id.product_iamge_save_image).performClick();
		assertEquals("已保存在" + Env.downloadDir.getAbsolutePath() + "目录下!", ShadowToast.getTextOfLatestToast());
		assertTrue(Env.downloadDir.list()[0].startsWith(java.time.Year.now() + "-"));
	}

	@Test
	public void theCompareStoreRefusesTheSameProductAndAThirdOne() throws Exception {
		OnlineProductDetailMainActivity first = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1001", "苹果 iPhone 4S"));
		View button = first.findViewById(R.id.product_contrast_button);
		button.performClick();
		// A second click on the same product is refused with a toast, and the store keeps one id.
		button.performClick();
		assertEquals("不能重复添加相同产品", ShadowToast.getTextOfLatestToast());
		OnlineApiService service = OnlineApiService.getInstance(first);
		assertEquals(java.util.Arrays.asList("1001"), service.getContrastProductId());

		OnlineProductDetailMainActivity second = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1002", "三星 Galaxy S III"));
		second.findViewById(R.id.product_contrast_button).performClick();
		assertEquals("2", ((TextView) second.findViewById(R.id.product_contrast_num)).getText().toString());
		OnlineProductDetailMainActivity third = (OnlineProductDetailMainActivity) Screens.start(detailIntent("1003", "联想 乐Phone S2"));
		// With two products stored a third is refused, and the ids stay in the order they were
		// added.
		third.findViewById(R.id.product_contrast_button).performClick();
		assertEquals("对比产品已满，请删除其中一个", ShadowToast.getTextOfLatestToast());
		assertEquals(java.util.Arrays.asList("1001", "1002"), service.getContrastProductId());

		// cleared twice, and used again after recycle
		service.clearContrastProducts();
		service.clearContrastProducts();
		service.recycle();
		service.addProductImgUrl(server.base() + "/img/p1001.png");
		service.clearContrastProducts();
		assertTrue(service.getProductImgUrls().isEmpty());
	}
}
