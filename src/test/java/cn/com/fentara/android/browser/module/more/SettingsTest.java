/*
 * Robolectric tests for PconlineSetting and the screens its entries open. They cover the offline
 * switch (kept in Env and scheduling an alarm), the about page, feedback through
 * MoreSuggestionActivity and FeedbackBaseAdapter, and the clear-cache screen emptying Env.cacheDir
 * and both image caches. settings() starts a fresh settings screen on every call. open() clicks
 * one entry there and starts the intent that click produced, so each test reaches its screen the
 * way a user would. No content server is started here.
 */
package cn.com.fentara.android.browser.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.common.config.Env;

import com.velrelin.android.basic.feedback.MFFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The settings screen and the screens its entries open: about, feedback, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A new screen on every call; offlineSwitchKeepsTheSetting uses a second one to show that the
	 * choice outlives the first.
	 */
	private Activity settings() throws Exception {
		return Screens.start(new Intent(app, PconlineSetting.class));
	}

	/** Opens the screen that the settings entry starts. */
	private Activity open(int entry) throws Exception {
		settings().findViewById(entry).performClick();
		// Timeout 0 takes the intent the click already started, and Screens.start runs it as the
		// screen under test.
		return Screens.start(Screens.waitForStart(0));
	}

	@Test
	public void offlineSwitchKeepsTheSetting() throws Exception {
		CheckBox offline = (CheckBox) settings().findViewById(R.id.more_setting_offline);
		// The switch starts unchecked; one click must store "open_offline" in Env.OFFLINE_SETTING
		// and schedule an alarm.
		assertFalse(offline.isChecked());
		offline.performClick();
		assertEquals("open_offline", Env.OFFLINE_SETTING);
		// Android 12 and later refuse a PendingIntent without a mutability flag
		assertTrue(shadowOf(shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).isImmutable());
		// A new settings screen reads the stored value, so its switch is checked.
		assertTrue(((CheckBox) settings().findViewById(R.id.more_setting_offline)).isChecked());
		offline.performClick();
		// Unchecking through the first screen's box makes findNetworkStatus report
		// "close_offline".
		assertEquals("close_offline", PconlineSetting.findNetworkStatus());
	}

	@Test
	public void aboutShowsVersionAndPage() throws Exception {
		Activity about = open(R.id.more_setting_about);
		assertEquals("当前版本号：v1.0.0", ((TextView) about.findViewById(R.id.more_about_version_text)).getText());
		WebView page = (WebView) about.findViewById(R.id.more_about_web_view);
		// The about page loads the URL that Config maps to "intf-cms-about-us".
		assertEquals(Config.getInterface("intf-cms-about-us"), shadowOf(page).getLastLoadedUrl());
		about.findViewById(R.id.more_about_back_button).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		Activity chat = open(R.id.more_setting_suggestion);
		// Runs the main looper's queued work so that the screen finishes its start before the
		// message is typed.
		shadowOf(Looper.getMainLooper()).idle();
		EditText content = (EditText) chat.findViewById(R.id.content);
		content.setText("好用");
		chat.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A successful send clears the input and hides the progress bar.
		assertEquals("", content.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.progressBar).getVisibility());
		chat.finish();

		chat = open(R.id.more_setting_suggestion);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The second screen lists one entry with the sent text, so the message was kept beyond the
		// first screen.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("好用", ((MFFeedback) list.getAdapter().getItem(0)).getFeedback());
	}

	/** Each refused message gives its toast and stores nothing; a message sent before the list has loaded is kept. */
	@Test
	public void feedbackChecks() throws Exception {
		// created only: the reply update's message has not run yet
		Activity chat = Robolectric.buildActivity(MoreSuggestionActivity.class).create().get();
		// The screen is only created, so this message is sent before the reply list has loaded and
		// must still appear as its only entry.
		EditText content = (EditText) chat.findViewById(R.id.content);
		content.setText("早");
		chat.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());

		// Whitespace alone counts as empty; new String(new char[501]) makes 501 NUL chars, each
		// replaced by 字, one over the 500 limit.
		String[][] cases = { { "  ", "提交内容为空,请填写内容！" },
				{ new String(new char[501]).replace('\0', '字'), "意见内容请不要超过500字！" } };
		for (String[] c : cases) {
			content.setText(c[0]);
			chat.findViewById(R.id.submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// Clearing the active network makes the next send fail with the no-network toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		content.setText("有网吗");
		chat.findViewById(R.id.submit).performClick();
		assertEquals("未找到网络连接！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// Still one entry, so none of the three refused messages was stored.
		assertEquals(1, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** A developer's reply: its bubble on the left, no date; the user's own message: on the right, with its date. */
	@Test
	public void feedbackRows() throws Exception {
		MFFeedback reply = new MFFeedback("谢谢");
		// userType 1 is the developer's reply and 0 the user's own message; the timestamp is given
		// in seconds.
		reply.setUserType(1);
		reply.setTimestamp("1400000000");
		MFFeedback own = new MFFeedback("好用");
		own.setUserType(0);
		own.setTimestamp("1400000000");
		List<MFFeedback> list = new ArrayList<MFFeedback>();
		list.add(reply);
		list.add(own);
		FeedbackBaseAdapter adapter = new FeedbackBaseAdapter(app, list);

		View row = adapter.getView(0, null, null);
		assertEquals("谢谢", ((TextView) row.findViewById(R.id.feedback_atomtxt)).getText().toString());
		// A reply row hides the date and the left margin and shows the right margin, which puts
		// the bubble on the left.
		assertEquals(View.GONE, row.findViewById(R.id.feedback_date).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.feedback_itme_left_margin).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_atom_right_margin).getVisibility());

		// The previous row is passed back as convertView, so this also checks that a recycled row
		// is reset for the other user type.
		row = adapter.getView(1, row, null);
		assertEquals("好用", ((TextView) row.findViewById(R.id.feedback_atomtxt)).getText().toString());
		TextView date = (TextView) row.findViewById(R.id.feedback_date);
		assertEquals(View.VISIBLE, date.getVisibility());
		// The adapter reads the timestamp as seconds: 1400000000 × 1000 = 1400000000000 ms,
		// formatted with the same pattern and default time zone.
		assertEquals(new java.text.SimpleDateFormat("yy-MM-dd HH:mm").format(new java.util.Date(1400000000000L)),
				date.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_itme_left_margin).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.feedback_atom_right_margin).getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheCaches() throws Exception {
		settings();
		// One empty file in cacheDir, with both static image maps pointing at it, so every cache
		// has something to clear.
		File cached = new File(Env.cacheDir, "page");
		Env.cacheDir.mkdirs();
		new FileOutputStream(cached).close();
		AsyncImageLoader.imageFileCache.put("http://127.0.0.1:18080/a.png", cached.getPath());
		GalleryAsyncImageLoader.loadedPhoto.put("http://127.0.0.1:18080/b.jpg", cached.getPath());

		Activity cache = open(R.id.more_setting_cache);
		// The cache screen finishes on its own some time after opening, so the loop idles the main
		// looper every 20 ms for up to 5 s until it does.
		for (long end = System.currentTimeMillis() + 5000; !cache.isFinishing() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cache.isFinishing());
		// The directory itself stays; only its contents must be gone.
		assertEquals(0, Env.cacheDir.list().length);
		assertTrue(AsyncImageLoader.imageFileCache.isEmpty());
		assertTrue(GalleryAsyncImageLoader.loadedPhoto.isEmpty());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
