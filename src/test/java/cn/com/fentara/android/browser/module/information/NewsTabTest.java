/*
 * Robolectric tests of the news screen hosted in MainTabFrameActivity, run against a local
 * ContentServer. Each test starts the server, initialises Config without network, builds the host
 * with the "refresh" extra, and waits for ten rows on the first page. Static helpers wait, unwrap
 * list adapters, render row titles and capture started intents; ChannelsOfflineTest reuses them.
 * Loading happens off the main thread, so waitFor repeatedly idles the main looper until a check
 * passes. The instance helpers tab and menu read the news field, and the app 7 test replaces both
 * host and news.
 */
package cn.com.fentara.android.browser.module.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.URIUtils;
import cn.com.fentara.stub.ContentServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The news tab (issue 4) against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
	/**
	 * Static and reassigned when a test restarts the server, so stop() always stops the server
	 * that is current at that moment.
	 */
	static ContentServer server;
	ActivityController<MainTabFrameActivity> host;
	InformationBrowserActivity news;

	@Before
	public void start() throws Exception {
		server = ContentServer.start();
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(MainTabFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainTabFrameActivity.class).putExtra("refresh", true)).setup();
		news = (InformationBrowserActivity) ((TabActivity) host.get()).getLocalActivityManager().getCurrentActivity();
		// Ten rows means the first page has been delivered, so every test starts with content on
		// screen.
		rows(news, R.id.information_infor_list, 10);
	}

	@After
	public void stop() {
		server.stop();
	}


	/**
	 * Polls for up to 10 seconds, idling the main looper and sleeping 30 ms between checks so
	 * results posted from worker threads can run. The final assert calls the condition once more,
	 * so a timeout fails the test instead of hanging. Each condition is evaluated repeatedly and
	 * should have no side effects.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertTrue(done.call());
	}

	static BaseAdapter adapter(Activity screen, int list) {
		// The list's adapter is expected to be a HeaderViewListAdapter, so header and footer views
		// are stripped and only data rows are counted. Any other adapter makes this cast throw.
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) screen.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** Waits for the list to hold count rows. */
	static void rows(final Activity screen, final int list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An exact match, so a list that grows past count never satisfies the wait and
				// fails after the timeout.
				return adapter(screen, list).getCount() == count;
			}
		});
	}

	static TextView title(Activity screen, int list, int row) {
		// Builds a fresh row with a null convertView, so the title reflects the adapter's current
		// data rather than a view already on screen.
		return (TextView) adapter(screen, list).getView(row, null, null).findViewById(R.id.article_title);
	}

	static Intent click(Activity screen, int list, int position) throws Exception {
		ListView view = (ListView) screen.findViewById(list);
		view.performItemClick(null, position, 0);
		// The click passes a null view and id 0; the result is the next activity intent started
		// within 3000 ms.
		return Screens.waitForStart(3000);
	}

	/**
	 * Matches tab text exactly. It returns null when no tab matches, so a wrong name surfaces as a
	 * NullPointerException at the caller.
	 */
	NavigationTextView tab(String name) {
		LinearLayout tabs = (LinearLayout) news.findViewById(R.id.information_title_view_layout);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (name.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				return (NavigationTextView) tabs.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void homeShowsTheChannelTabsTheFocusGalleryAndOpensAnArticleThenMarksItRead() throws Exception {
		assertTrue(Screens.texts(host.get()).contains("头条 | 手机 | 笔记本 | 行情 | 更多"));
		// Under the xhdpi qualifier, the tab text size must equal the title_text_size dimension
		// within 0.01.
		assertEquals(news.getResources().getDimension(R.dimen.title_text_size), tab("笔记本").getTextSize(), 0.01f);
		assertEquals("三星 Galaxy S III 国行版上市", title(news, R.id.information_infor_list, 0).getText().toString());
		assertEquals(2, ((LinearLayout) news.findViewById(R.id.header_gallery_point_linearlayout)).getChildCount());

		// a tap on the focus gallery's row opens nothing
		((ListView) news.findViewById(R.id.information_infor_list)).performItemClick(null, 1, 0);
		// List position 3 opens article 2 from channel 1 with advert 11. In adapter terms this is
		// row 1, the row checked below for the read colour.
		Intent article = click(news, R.id.information_infor_list, 3);
		assertEquals(InformationArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("id"));
		assertEquals("1", article.getStringExtra("channelId"));
		assertEquals("11", article.getStringExtra("channelAdvert"));
		assertEquals("头条", article.getStringExtra("channelName"));
		// Pausing and resuming the host makes the list pick up the newly read article.
		host.pause().resume();
		final int read = news.getResources().getColorStateList(R.drawable.information_list_item_tittle_look_color).getDefaultColor();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return read == title(news, R.id.information_infor_list, 1).getCurrentTextColor();
			}
		});
		// Row 0 was never opened, so it keeps the unread colour.
		assertTrue(read != title(news, R.id.information_infor_list, 0).getCurrentTextColor());
		// the history is kept per column: the same article is unread in 笔记本
		tab("笔记本").performClick();
		rows(news, R.id.information_infor_list, 1);
		assertTrue(read != title(news, R.id.information_infor_list, 0).getCurrentTextColor());
		assertEquals(View.VISIBLE, news.findViewById(R.id.information_menu_refresh).getVisibility());
	}

	@Test
	public void focusGalleryCountsAdvancesAndOpensItsItem() throws Exception {
		final Gallery gallery = (Gallery) news.findViewById(R.id.show_picture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the server has counted at least one "focus-1-view" request before
				// timing the advance.
				return server.hits("focus-1-view") > 0;
			}
		});
		final int first = gallery.getSelectedItemPosition();
		// Lets at least 12 seconds of real time pass so the gallery's automatic advance is due.
		// The following waitFor idles the looper so the advance runs, making this test take over
		// 12 seconds.
		Thread.sleep(12000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getSelectedItemPosition() == first + 1;
			}
		});

		// Clicking the item that was selected at first opens article 1 and must record exactly one
		// "focus-1-click" request.
		gallery.performItemClick(null, first, 0);
		Intent article = Screens.waitForStart(3000);
		assertEquals("1", article.getStringExtra("id"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.hits("focus-1-click") == 1;
			}
		});
	}

	@Test
	public void listPagesOnScrollWithoutRepeatsAndRefreshGoesBackToPageOne() throws Exception {
		ListView list = (ListView) news.findViewById(R.id.information_infor_list);
		// Reads the list's private scroll listener so the test can call it directly instead of
		// scrolling real views.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// page 1 has one pinned row and nine others, so the next page is 2; it repeats one row
		scroll.onScroll(list, 0, 13, 13);
		// The idle state after a scroll that shows all 13 of 13 items is what triggers loading the
		// next page.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(news, R.id.information_infor_list, 11);
		assertEquals("路由器横向评测", title(news, R.id.information_infor_list, 10).getText().toString());
		// A second scroll to the end, now 14 items, makes the next load run; the wait passes once
		// the loading footer is hidden.
		scroll.onScroll(list, 0, 14, 14);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		final View footer = news.findViewById(R.id.footer_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getVisibility() == View.GONE;
			}
		});

		news.findViewById(R.id.information_menu_refresh).performClick();
		// A refresh replaces the paged list with page one's ten rows.
		rows(news, R.id.information_infor_list, 10);
	}

	@Test
	public void aPageThatFailedIsAskedForAgainAndAFailedLoadEndsTheRefresh() throws Exception {
		final ListView list = (ListView) news.findViewById(R.id.information_infor_list);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		final String failure = news.getString(R.string.hit_network_failure);
		// With the server stopped, the page request fails and the network failure toast appears.
		server.stop();
		scroll.onScroll(list, 0, 13, 13);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failure.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The new server is stored in the static field so stop() shuts it down.
		server = ContentServer.start();
		// Only an idle-state event is sent, with no new onScroll, yet the page still arrives.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(news, R.id.information_infor_list, 11);

		server.stop();
		tab("笔记本").performClick();
		menu(R.id.information_menu_child_refresh);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads the list's private refreshing flag; the wait passes only once the failed
				// menu refresh has cleared it.
				return !(Boolean) ReflectionHelpers.getField(list, "refreshing");
			}
		});
	}

	@Test
	public void moreTabOpensAChannelListAndItsArticle() throws Exception {
		tab("更多").performClick();
		assertEquals(View.VISIBLE, news.findViewById(R.id.information_more_list_layout).getVisibility());
		// The first entry of the more list is 平板, channel URL suffix /5, advert 15.
		Intent channel = click(news, R.id.information_more_list, 0);
		assertEquals("平板", channel.getStringExtra("channelName"));
		assertEquals(Config.getInterface("intf-mrobot-article-list") + "/5", channel.getStringExtra("channelUrl"));
		assertEquals("15", channel.getStringExtra("channelAdvert"));

		Activity more = Screens.start(channel);
		rows(more, R.id.information_more_listview, 1);
		more.findViewById(R.id.information_more_refresh_btn).performClick();
		// After the refresh button, the channel still shows its single row.
		rows(more, R.id.information_more_listview, 1);
		// Position 1 of this list opens article 5, and the article keeps the channel name.
		Intent article = click(more, R.id.information_more_listview, 1);
		assertEquals("5", article.getStringExtra("id"));
		assertEquals("平板", article.getStringExtra("channelName"));

		// a channel without articles ends its refresh; one without a URL opens and refreshes, with no list
		final ListView none = (ListView) Screens.start(new Intent(channel).putExtra("channelUrl",
				Config.getInterface("intf-mrobot-article-list") + "/999")).findViewById(R.id.information_more_listview);
		// Channel /999 returns no articles; the wait passes only when the list's refreshing flag
		// goes false.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) ReflectionHelpers.getField(none, "refreshing");
			}
		});
		// With an empty channel URL, the screen must open and accept a refresh click without
		// throwing.
		Screens.start(new Intent(channel).putExtra("channelUrl", "")).findViewById(R.id.information_more_refresh_btn).performClick();
	}

	@Test
	public void marketTabShowsAllCitiesThenThePickedCity() throws Exception {
		tab("行情").performClick();
		// The market tab starts on the nationwide list, which has two rows.
		rows(news, R.id.information_infor_list, 2);
		TextView city = (TextView) news.findViewById(R.id.information_market_channel_city_btn);
		assertEquals("全国行情", city.getText().toString());

		city.performClick();
		Activity cities = Screens.start(Screens.waitForStart(3000));
		assertTrue(Screens.texts(cities).contains("全国 | 北京 | 上海 | 广州"));
		((ListView) ((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 0);
		// With the cities listed in the order 全国, 北京, 上海, 广州, position 2 picks 上海, and the screen
		// returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("上海", ChannelUtils.getCacheCity());
		// Calls onActivityResult by reflection because the city screen's result is not delivered
		// back here. The data is null, so the new label has to come from the cached city.
		ReflectionHelpers.callInstanceMethod(news, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertEquals("上海行情", city.getText().toString());
		rows(news, R.id.information_infor_list, 1);
		assertEquals("上海、广州笔记本行情周报", title(news, R.id.information_infor_list, 0).getText().toString());
	}

	@Test
	public void moreItemScreenOfTheMarketSwitchesCity() throws Exception {
		// The city is cached before the screen is created, so its label reads 北京行情.
		ChannelUtils.setCacheCity("北京");
		Activity more = Screens.start(new Intent(news, InformationMoreItemActivity.class).putExtra("channelName", "行情")
				.putExtra("channelUrl", Config.getInterface("intf-mrobot-article-list") + "/101").putExtra("channelId", "4"));
		rows(more, R.id.information_more_listview, 1);
		assertEquals("北京行情", ((TextView) more.findViewById(R.id.information_market_channel_more_city_btn)).getText().toString());
		ChannelUtils.setCacheCity("全国");
		ReflectionHelpers.callInstanceMethod(more, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		// Switching the cache to 全国 and reporting a result reloads the list to its two nationwide
		// rows.
		rows(more, R.id.information_more_listview, 2);
	}

	/**
	 * Opens the popup from the navigation image and reads the private mPopupWindow. It asserts the
	 * popup is shown before the click and closed after it, then returns the content view so
	 * callers can inspect other items.
	 */
	View menu(int item) {
		news.findViewById(R.id.information_menu_navi_img).performClick();
		PopupWindow popup = ReflectionHelpers.getField(news, "mPopupWindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		assertTrue(!popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void menuSearchFindsArticlesOfAChannelOrSaysThereAreNone() throws Exception {
		// A menu refresh brings the list back to exactly ten rows.
		menu(R.id.information_menu_child_refresh);
		rows(news, R.id.information_infor_list, 10);
		menu(R.id.information_menu_child_search);
		Activity search = Screens.start(Screens.waitForStart(3000));
		((EditText) search.findViewById(R.id.information_search_keyword)).setText("ThinkPad");
		((Spinner) search.findViewById(R.id.information_search_category)).setSelection(2);
		search.findViewById(R.id.information_search_button).performClick();
		Intent found = Screens.waitForStart(3000);
		assertEquals("ThinkPad", found.getStringExtra("keyWord"));
		// Spinner index 2 maps to the 笔记本 category name.
		assertEquals("笔记本", found.getStringExtra("categoryName"));
		// the list and its adapter agree until the results are handed over on the main thread
		Activity searching = Robolectric.buildActivity(InformationSearchResultActivity.class, found).create().get();
		// The main looper is not idled in this loop, so message 0 stays queued and the counts are
		// compared before the handler delivers the results.
		Handler handler = ReflectionHelpers.getField(searching, "myMessageHandler");
		for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(0) && System.currentTimeMillis() < end;) {
			Thread.sleep(30);
		}
		ListView searched = (ListView) searching.findViewById(R.id.information_searchresult_listview);
		assertEquals(searched.getCount(), searched.getAdapter().getCount());
		// A separate normally started screen is used to check the delivered result count.
		final Activity results = Screens.start(found);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) results.findViewById(R.id.information_searchresult_listview)).getCount() == 1;
			}
		});
		// In the results list, position 0 opens article 2.
		Intent article = click(results, R.id.information_searchresult_listview, 0);
		assertEquals("2", article.getStringExtra("id"));

		// This changes extras on the found intent itself. 手机 has no ThinkPad article, so the
		// screen shows the no-results text.
		final Activity none = Screens.start(found.putExtra("keyWord", "ThinkPad").putExtra("categoryName", "手机"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(none).contains("对不起,没有您要找的内容!");
			}
		});
	}

	@Test
	public void appLinksOpenTheirScreensWithTheId() throws Exception {
		// Position 6 of the news list is an app link to product 1002.
		Intent product = click(news, R.id.information_infor_list, 6);
		assertEquals("cn.com.fentara.android.browser.module.onlineproduct.OnlineProductDetailMainActivity",
				product.getComponent().getClassName());
		assertEquals("1002", product.getStringExtra("id"));
		// Each row gives a link host, the target class after the module package, and the extra key
		// expected to carry the id.
		String[][] links = { { "album-photo", "gallery.GalleryPhotoShowActivity", "id" },
				{ "serial", "autoproduct.CarSeriesTerminalMainActivity", "id" }, { "model", "autoproduct.CarTypeActivity", "id" },
				{ "bbs-topics", "bbs.BbsTopicListActivity", "id" }, { "brand", "onlineproduct.ProductListViewActivity", "brandId" } };
		for (String[] link : links) {
			// Each link is built from the app's scheme, the row's host and the id 7.
			URIUtils.gotoURI("fentara://" + link[0] + "/7", news);
			Intent started = Screens.waitForStart(1000);
			assertEquals("cn.com.fentara.android.browser.module." + link[1], started.getComponent().getClassName());
			assertEquals("7", started.getStringExtra(link[2]));
		}
		// Neither an http address with a known path nor the app's scheme with an unknown host is
		// recognised as a link.
		assertTrue(!URIUtils.hasURI("http://127.0.0.1/album-photo/7") && !URIUtils.hasURI("fentara://nothing/7"));
	}

	@Test
	public void app7HasItsMenuWithoutFavoritesAndTheNationwideMarket() throws Exception {
		Env.appID = 7;
		// The host is rebuilt without the refresh extra after appID is changed.
		host = Robolectric.buildActivity(MainTabFrameActivity.class).setup();
		news = (InformationBrowserActivity) ((TabActivity) host.get()).getLocalActivityManager().getCurrentActivity();
		// In app 7 the popup menu hides its favorite item.
		assertEquals(View.GONE, menu(R.id.information_menu_child_refresh).findViewById(R.id.information_menu_child_favorite)
				.getVisibility());
		tab("行情").performClick();
		// The market tab in app 7 shows the two-row nationwide list.
		rows(news, R.id.information_infor_list, 2);
	}
}
