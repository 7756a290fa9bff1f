/*
 * Robolectric tests for the product library: keyword search, choosing by attributes, the
 * two-product compare screen, posting a rating for a product or a car series, and the ultrabook
 * identifier. Helpers come from OnlineProductTest: home and brands open start screens, list runs a
 * list intent, clickItem and row read ListView entries, detailIntent builds a detail intent, and
 * until waits for a condition. Data loads asynchronously from the ContentServer started in setUp,
 * so tests wait with until and check server.hits counts. The OnlineApiService singleton keeps the
 * compare list between tests, so setUp empties it first.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.brands;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.clickItem;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.detailIntent;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.home;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.list;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.row;
import static cn.com.fentara.android.browser.module.onlineproduct.OnlineProductTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.autoproduct.CarCommentActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.stub.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The product library's search, choosing by attributes, compare, rating and ultrabooks, against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineProductMoreTest {
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		// Config is set up without network before any screen reads its interface URLs.
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		OnlineApiService service = OnlineApiService.getInstance(RuntimeEnvironment.getApplication());
		// Clearing only when the list is non-null; after removal the list reads as null, as the
		// Back case of the compare test expects.
		if (service.getContrastProducts() != null) {
			service.clearContrastProducts();
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theSearchBoxShowsHitsByTypeAndATypeOpensItsList() throws Exception {
		Activity home = home();
		home.findViewById(R.id.product_search_button).performClick();
		// An empty search box only shows a toast and starts nothing.
		assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
		final ListView hot = (ListView) home.findViewById(R.id.onine_product_category_listview);
		until("the hot keywords", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		// The hot keywords load asynchronously; clicking the first must start a search with its
		// text as the "keyword" extra.
		assertEquals("苹果 iPhone 4S", clickItem(hot, 0).getStringExtra("keyword"));

		((EditText) home.findViewById(R.id.product_search_input_edit)).setText("联想");
		home.findViewById(R.id.product_search_button).performClick();
		// The search result screen is started from the intent the search button produced.
		final Activity result = Screens.start(Screens.waitForStart(1000));
		final ListView types = (ListView) result.findViewById(R.id.product_search_result_listview);
		until("the hits", () -> types.getAdapter().getCount() == 3);
		assertEquals("“联想”共2个产品", ((TextView) result.findViewById(R.id.product_search_result_summary)).getText().toString());
		assertEquals("手机（1）|", row(types, 0));
		// Clicking the first type row opens that type's product list.
		ProductListViewActivity phones = list(clickItem(types, 0));
		ListView rows = (ListView) phones.findViewById(R.id.product_sort_listview);
		until("the phones", () -> rows.getAdapter().getCount() == 2);
		assertTrue(row(rows, 0).startsWith("联想 乐Phone S2|￥1599.0|"));
	}

	@Test
	public void chooseByAttributesShowsTheMatchingProducts() throws Exception {
		Activity brands = brands(0);
		// The banner's right button on the brand screen opens the attribute chooser for type
		// 20937.
		brands.findViewById(R.id.app_banner_right_button).performClick();
		Intent intent = Screens.waitForStart(1000);
		assertEquals("20937", intent.getStringExtra("productId"));
		final Activity choose = Screens.start(intent);
		final ListView criteria = (ListView) choose.findViewById(R.id.online_product_select_listview);
		until("the criteria", () -> criteria.getAdapter().getCount() == 2);
		assertEquals("价格：不选|", row(criteria, 0));
		// Clicking the second criterion opens a dialog of choices; choosing item 1 (苹果（1）) must
		// update that row.
		criteria.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("苹果（1）", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("品牌：苹果|", row(criteria, 1));

		choose.findViewById(R.id.online_product_select_button).performClick();
		Intent result = Screens.waitForStart(1000);
		// 不选 is left out of the JSON
		assertEquals("{\"brandId\":[\"1\"]}", Uri.parse(result.getStringExtra("selectResultUrl")).getQueryParameter("json"));
		ProductListViewActivity products = list(result);
		ListView rows = (ListView) products.findViewById(R.id.product_sort_listview);
		until("the products", () -> rows.getAdapter().getCount() == 2);
		assertTrue(row(rows, 0).startsWith("苹果 iPhone 4S|￥4999.0|"));
		assertEquals(ProductListViewActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(OnlineProductDetailMainActivity.class.getName(), clickItem(rows, 0).getComponent().getClassName());
	}

	@Test
	public void theCompareScreenComparesTwoProductsAndGoesBackToTheDetail() throws Exception {
		Screens.start(detailIntent("1001", "苹果 iPhone 4S")).findViewById(R.id.product_contrast_button).performClick();
		// The first contrast click starts a screen too; taking its intent here leaves the next
		// waitForStart for the second click's compare screen.
		Screens.waitForStart(1000);
		Screens.start(detailIntent("1002", "三星 Galaxy S III")).findViewById(R.id.product_contrast_button).performClick();
		Activity vs = Screens.start(Screens.waitForStart(1000));
		assertEquals("苹果 iPhone 4S", ((TextView) vs.findViewById(R.id.product_vs_left_text)).getText().toString());
		assertEquals("三星 Galaxy S III", ((TextView) vs.findViewById(R.id.product_vs_right_text)).getText().toString());
		vs.findViewById(R.id.product_vs_confirm).performClick();
		Intent compare = Screens.waitForStart(1000);
		assertEquals("1001", compare.getStringExtra("id1"));
		assertEquals("1002", compare.getStringExtra("id2"));
		Activity result = Screens.start(compare);
		// Only the start of the loaded URL is fixed, so any further query parameters after the two
		// ids are allowed.
		assertTrue(shadowOf((WebView) result.findViewById(R.id.onlineproduct_detail_summary)).getLastLoadedUrl()
				.startsWith(server.base() + "/intf-product-vs?id1=1001&id2=1002"));

		// With the left product removed only one is left, so confirm refuses with a toast and
		// starts nothing within 100 ms.
		vs.findViewById(R.id.product_vs_left_cancle).performClick();
		vs.findViewById(R.id.product_vs_confirm).performClick();
		assertEquals("请添加对比产品", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.waitForStart(100));
		vs.onBackPressed();
		Intent back = Screens.waitForStart(1000);
		assertEquals(OnlineProductDetailMainActivity.class.getName(), back.getComponent().getClassName());
		// as written: with one product left, Back opens the left product's detail
		assertEquals("1001", back.getStringExtra("id"));
		// After Back the compare list is empty, which reads as null.
		assertNull(OnlineApiService.getInstance(vs).getContrastProducts());
	}

	@Test
	public void theCompareScreenShowsWhatIsLeftAndKeepsItWhenBackIsCancelled() throws Exception {
		OnlineApiService service = OnlineApiService.getInstance(RuntimeEnvironment.getApplication());
		// Both products are put straight into the service, so the compare screen opens with two.
		service.addContrastProduct("1001", "苹果 iPhone 4S", "20937", server.base() + "/img/p1001.png");
		service.addContrastProduct("1002", "三星 Galaxy S III", "20937", server.base() + "/img/p1002.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductVsActivity.class);
		intent.putExtra("typeId", "20937").putExtra("productName", "三星 Galaxy S III");
		ActivityController<ProductVsActivity> screen = Robolectric.buildActivity(ProductVsActivity.class, intent).setup();
		Activity vs = screen.get();
		vs.findViewById(R.id.product_vs_left_cancle).performClick();
		// Pause and resume make the screen redraw from the service's list: the remaining product
		// moves to the left slot, and the right slot shows the placeholder text with its cancel
		// hidden and its add area clickable.
		screen.pause().resume();
		assertEquals("三星 Galaxy S III", ((TextView) vs.findViewById(R.id.product_vs_left_text)).getText().toString());
		assertEquals("选择对比产品", ((TextView) vs.findViewById(R.id.product_vs_right_text)).getText().toString());
		assertEquals(View.GONE, vs.findViewById(R.id.product_vs_right_cancle).getVisibility());
		assertTrue(vs.findViewById(R.id.right_add_layout).isClickable());

		// the car app asks first; cancel stays with the products
		Env.appID = 6;
		try {
			vs.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals(java.util.Arrays.asList("1002"), service.getContrastProductId());
		} finally {
			Env.appID = 5;
		}
	}

	private void rate(Intent intent, String title) throws Exception {
		// Toasts are reset so that the wait below sees this submit's answer, not one from an
		// earlier call.
		ShadowToast.reset();
		final Activity form = Screens.start(intent);
		((RatingBar) form.findViewById(R.id.online_comment_score_bar)).setRating(4);
		((EditText) form.findViewById(R.id.online_comment_score_title)).setText(title);
		((EditText) form.findViewById(R.id.online_comment_score_content)).setText("很好用");
		form.findViewById(R.id.online_comment_score_submit).performClick();
		// The submit is answered asynchronously; success shows 点评成功 and finishes the form.
		until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void aRatingIsPostedForAProductOrACarSeries() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineCommentScoreActivity.class);
		rate(intent.putExtra("productId", "1001"), "拍照清楚");
		String page = HttpUtils.invokeText(server.base() + "/intf-product-comment/1001");
		// The server's comment page must show the title in bold with the score 4 and the content,
		// with 暂无 for the empty pros and cons.
		assertTrue(page, page.contains("<b>拍照清楚</b> 4分") && page.contains("优点：暂无<br>缺点：暂无<br>很好用"));

		// The car series form uses the same fields and flow, keyed by carSerialId.
		rate(new Intent(RuntimeEnvironment.getApplication(), CarCommentActivity.class).putExtra("carSerialId", "2001"), "省油");
		assertTrue(HttpUtils.invokeText(server.base() + "/intf-product-koubei/2001").contains("<b>省油</b>"));
	}

	@Test
	public void theUltrabookIdentifierSearchesUltrabooksAndExplainsThem() throws Exception {
		home().findViewById(R.id.app_banner_right_button).performClick();
		final Activity identify = Screens.start(Screens.waitForStart(1000));
		// Opening the identifier makes one ultrabook-identifier request.
		until("the entry count", () -> server.hits("ultrabook-identifier") == 1);
		identify.findViewById(R.id.product_ultrabook_enter_button).performClick();
		// Empty input only shows a toast; no list opens.
		assertEquals("品牌或型号不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) identify.findViewById(R.id.product_ultrabook_text_input)).setText("联想");
		identify.findViewById(R.id.product_ultrabook_enter_button).performClick();
		ProductListViewActivity list = list(Screens.waitForStart(1000));
		ListView rows = (ListView) list.findViewById(R.id.product_sort_listview);
		until("the ultrabooks", () -> rows.getAdapter().getCount() == 2);
		assertTrue(row(rows, 0).startsWith("联想 ThinkPad X1 Carbon|￥9999.0|"));
		// By now the enter button has been pressed twice and the server expects 2 ultrabook-button
		// hits, so the refused empty press counts as well.
		until("the counts", () -> server.hits("ultrabook-button") == 2 && server.hits("ultrabook-list") == 1);

		identify.findViewById(R.id.product_whatis_ultrabook).performClick();
		Activity page = Screens.start(Screens.waitForStart(1000));
		// The what-is link opens a detail screen that loads the ultrabook page URL and records one
		// ultrabook-whatis hit.
		assertEquals(server.base() + "/intf-product-ultrabook-page",
				shadowOf((WebView) page.findViewById(R.id.onlineproduct_detail_summary)).getLastLoadedUrl());
		until("the page count", () -> server.hits("ultrabook-whatis") == 1);
	}
}
