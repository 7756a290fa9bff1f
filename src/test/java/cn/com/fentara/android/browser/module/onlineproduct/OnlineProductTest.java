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
import android.widget.ListView;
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
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		OnlineApiService service = OnlineApiService.getInstance(RuntimeEnvironment.getApplication());
		if (service.getContrastProducts() != null) {
			service.clearContrastProducts();
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The stand-in, once its port is free (other test runs on this machine use it too). */
	static ContentServer startServer() throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return ContentServer.start();
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	static void until(String what, Callable<Boolean> ok) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The first view of the given type under the view, or null. */
	static <T extends View> T find(View view, Class<T> type) {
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
		list.performItemClick(null, position, position);
		return Screens.waitForStart(5000);
	}

	/** The texts of a row as its adapter draws it. */
	static String row(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		texts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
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
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The brand list of the home grid's category at the position, loaded. */
	static Activity brands(int category) throws Exception {
		Activity home = home();
		Intent intent = clickItem((GridView) home.findViewById(R.id.product_category_grid_view), category);
		assertEquals(OnlineBrandCategoryActivity.class.getName(), intent.getComponent().getClassName());
		final Activity brands = Screens.start(intent);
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
		until("top brands", () -> Screens.texts(main).contains("苹果    三星 | 联想"));
		assertTrue(Screens.texts(main).contains("手机"));
		assertEquals(5, ((ListView) home.findViewById(R.id.onine_product_category_listview)).getAdapter().getCount());

		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.product_category_grid_flipper);
		((GridView) home.findViewById(R.id.product_category_grid_view)).performItemClick(null, 7, 7);
		assertEquals(1, flipper.getDisplayedChild());
		until("the DIY grid", () -> Screens.texts(main).contains("CPU"));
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
		assertTrue(texts, texts.matches(".*推荐品牌 \\| 苹果 \\| 三星 \\| 所有品牌 \\| L \\| 联想 \\| P \\| 苹果 .*"));

		ExpandableListView list = (ExpandableListView) brands.findViewById(R.id.expandableListView);
		View bar = brands.findViewById(R.id.online_brand_list);
		// indexes 推荐, L, P, S: a touch on the third quarter of the bar goes to group P
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 5 / 8f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
	}

	@Test
	public void brandGroupsWithoutRecommendationsAndWithoutBrands() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineBrandCategoryActivity.class);
		intent.putExtra("brand_id", "20812");
		final Activity cpu = Screens.start(intent);
		until("the brands", () -> cpu.findViewById(R.id.brand_progress).getVisibility() == View.GONE);
		String texts = Screens.texts(cpu);
		assertTrue(texts, texts.matches(".*所有品牌 \\| A \\| AMD .*Y \\| 英特尔 .*"));
		assertFalse(texts.contains("推荐品牌"));

		intent.putExtra("brand_id", "20928");
		final Activity none = Screens.start(intent);
		until("the brands", () -> none.findViewById(R.id.brand_progress).getVisibility() == View.GONE);
		assertEquals("没有品牌", ShadowToast.getTextOfLatestToast());

		intent.putExtra("isUltrabookCategory", true);
		final Activity ultrabook = Screens.start(intent);
		until("the ultrabook page", () -> ultrabook.findViewById(R.id.product_see_ultrabook) != null);
		ultrabook.findViewById(R.id.product_see_ultrabook).performClick();
		assertEquals(UltrabookWebViewActivity.class.getName(), Screens.waitForStart(1000).getComponent().getClassName());
		until("the count", () -> server.hits("ultrabook-whatis") == 1);
	}

	@Test
	public void theProductListPagesSortsAndOpensTheDetail() throws Exception {
		Activity brands = brands(9);
		MyGridView grid = find(brands.getWindow().getDecorView(), MyGridView.class);
		final ProductListViewActivity list = list(clickItem(grid, 0));
		final ListView rows = (ListView) list.findViewById(R.id.product_sort_listview);
		String base = server.base() + "/intf-product-list-json/39957?brandId=8";
		assertEquals("液晶电视", ((android.widget.TextView) list.findViewById(R.id.product_list_title)).getText().toString());
		until("page 1", () -> rows.getAdapter().getCount() == 11);
		assertEquals("海信 LED51|￥3100.0|", row(rows, 0));
		assertEquals("海信 LED42| ￥ 停产|", row(rows, 9));

		android.widget.AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
		scroll.onScroll(rows, 5, 6, 11);
		scroll.onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until("page 2", () -> rows.getAdapter().getCount() == 12);
		assertEquals(base + "&orderId=1&pageNo=2", ReflectionHelpers.getField(list, "jsonUrl"));
		assertEquals("海信 LED41| ￥ 新品|", row(rows, 10));

		list.findViewById(R.id.online_product_sort_list_hint).performClick();
		View priceLow = ((android.widget.PopupWindow) ReflectionHelpers.getField(list, "pop")).getContentView()
				.findViewById(R.id.online_product_as_price_lower_sort);
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		priceLow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(base + "&orderId=4&pageNo=1", ReflectionHelpers.getField(list, "jsonUrl"));
		until("the price order", () -> rows.getAdapter().getCount() == 11);
		assertEquals("价低", ((android.widget.TextView) list.findViewById(R.id.product_selectMachine)).getText().toString());
		assertEquals("海信 LED41| ￥ 新品|", row(rows, 0));
		assertEquals("海信 LED43|￥2300.0|", row(rows, 2));

		Intent detail = clickItem(rows, 2);
		assertEquals(OnlineProductDetailMainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1103", detail.getStringExtra("id"));
		assertEquals("海信 LED43", detail.getStringExtra("productName"));
		assertEquals("39957", detail.getStringExtra("typeId"));
		assertEquals("液晶电视", detail.getStringExtra("category"));
	}
}
