/*
 * Drives the share library's upload and sign-in screens. MFSnsUtil stores each platform's user and
 * whether it is chosen, and the sns part of ContentServer takes the sign-ins and posts. signIn
 * saves a user directly, while signInAtTheStandIn goes through the sign-in screen: it requests the
 * page that screen loads, takes the redirect the server answers with and gives it to the screen's
 * WebViewClient. Platforms are numbered 1 to 4; setUp resets the grid position, remounts storage
 * and reloads settings before each test.
 */
package cn.com.fentara.android.browser.module.gallery;

import static cn.com.fentara.android.browser.module.gallery.GalleryTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.stub.ContentServer;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share screens, signing in and posting to the open platforms' stand-in (the setting sns-base). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		GalleryPhotoShowActivity.gridPhotoPosition = -1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Config.initWithoutNetwork(RuntimeEnvironment.getApplication());
	}

	/**
	 * Library views are found by resource name, which MFSnsConfig resolves to an id at run time.
	 */
	static View view(Activity a, String name) {
		return a.findViewById(MFSnsConfig.getIdByReflection(a, "id", name));
	}

	/**
	 * The resource id the drawable was created from, as Robolectric records it, so icons can be
	 * compared with R.drawable values.
	 */
	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Takes the first child of the content frame's first child as the WebView; any other layout
	 * fails with a cast error.
	 */
	static WebView webView(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Saves a user with token token<platform>, expiry 3600 and open id open<platform>, and marks
	 * the platform on or off; posts made with these tokens fail, as the failure tests show.
	 */
	static void signIn(Context context, int platform, boolean selected) {
		MFSnsUtil.saveOpenUser(context, platform, "token" + platform, "3600", "open" + platform, "");
		MFSnsUtil.savePlatformSelected(context, platform, selected ? "on" : "off");
	}

	/**
	 * The content goes in the content extra, where the upload screen reads it back.
	 */
	static MFSnsUploadActivity shareScreen(MFSnsShareContent content) throws Exception {
		return (MFSnsUploadActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MFSnsUploadActivity.class).putExtra("content", content));
	}

	/**
	 * Taps the platform's row and signs in at the stand-in: its sign-in page's redirect goes to the
	 * sign-in screen's WebViewClient, as a WebView hands it on. The token that the redirect carries.
	 */
	static String signInAtTheStandIn(Activity up, String row, String authorizeUrl) throws Exception {
		view(up, row).performClick();
		final Activity signIn = Screens.start(Screens.waitForStart(1000));
		WebView web = webView(signIn);
		String page = shadowOf(web).getLastLoadedUrl();
		// The sign-in screen loads the platform's authorize URL with a query appended.
		assertTrue(page, page.startsWith(MFSnsHttpUtil.platformUrl(authorizeUrl) + "?"));
		HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302's Location, which carries the token, can be read.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		String redirect = connection.getHeaderField("Location");
		// Robolectric's WebView loads nothing, so the redirect is handed to onPageStarted
		// directly, as a real page load would do.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signIn.isFinishing();
			}
		});
		// Pulls access_token out of the redirect; if the redirect has none, replaceAll finds no
		// match and returns the whole redirect.
		return redirect.replaceAll(".*access_token=([^&]*).*", "$1");
	}

	@Test
	public void sharingAPhotoSignsInToSinaAndQzoneAndPostsToBoth() throws Exception {
		GalleryPhotoShowActivity gallery = GalleryTest.openAlbum().get();
		gallery.findViewById(R.id.gallery_photo_share).performClick();
		Intent intent = Screens.waitForStart(1000);
		assertEquals(MFSnsUploadActivity.class.getName(), intent.getComponent().getClassName());
		final MFSnsUploadActivity up = (MFSnsUploadActivity) Screens.start(intent);
		// The share text starts as the title in book-title marks, the position and a trailing
		// space.
		assertEquals("《新车实拍 前脸》 1/3 ", ((EditText) view(up, "velrelin_weibo_share_activity_content")).getText().toString());
		ImageView sinaCheck = (ImageView) view(up, "velrelin_sina_selected_img");
		// Platform 1 is not signed in yet, so it starts unchosen; signing in below chooses it and
		// switches its icon.
		assertEquals(R.drawable.velrelin_platform_unselected, drawable(sinaCheck));

		String sina = signInAtTheStandIn(up, "velrelin_sina_layout", MFSnsConfig.AUTHORIZE_URL_SINA);
		assertEquals("登陆成功，已绑定分享到新浪微博", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_sina_auth, drawable((ImageView) view(up, "velrelin_sina_img")));
		assertEquals(R.drawable.velrelin_platform_selected, drawable(sinaCheck));
		// Platform 1 is the one signed in above, and 3 is the next; each nickname is 网友 followed
		// by the open id.
		MFSnsUser user = MFSnsUtil.getOpenUser(up, 1);
		assertEquals(sina, user.getAccessToken());
		assertEquals("网友" + user.getOpenId(), user.getNickname());
		String qzone = signInAtTheStandIn(up, "velrelin_qq_qzone_layout", MFSnsConfig.AUTHORIZE_URL_QZONE);
		assertEquals("登陆成功，已绑定分享到QQ空间", ShadowToast.getTextOfLatestToast());
		assertEquals(qzone, MFSnsUtil.getOpenUser(up, 3).getAccessToken());
		assertEquals("网友" + MFSnsUtil.getOpenUser(up, 3).getOpenId(), MFSnsUtil.getOpenUser(up, 3).getNickname());

		// Submitting waits until the share image is written to this cache file, whose bytes the
		// platform-1 post must carry.
		final File cached = new File(Environment.getExternalStorageDirectory(), "mfcache/shareImg.cache");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cached.length() > 0;
			}
		});
		submitAndWait(up);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> sinaPosts = server.sns().posts("sina"), qzonePosts = server.sns().posts("qzone");
		assertEquals(1, sinaPosts.size());
		assertTrue(String.valueOf(sinaPosts.get(0).get("status")).startsWith("《新车实拍 前脸》 1/3 "));
		assertArrayEquals(Files.readAllBytes(cached.toPath()), (byte[]) sinaPosts.get(0).get("pic"));
		assertEquals(1, qzonePosts.size());
		// Platform 3 gets the photo URL instead of the bytes, and the share text with nothing
		// appended.
		assertEquals("《新车实拍 前脸》 1/3 ", qzonePosts.get(0).get("comment"));
		assertEquals(GalleryPhotoShowActivity.imagesInfo.get(0).getUrl(), qzonePosts.get(0).get("images"));
	}

	@Test
	public void tokensThatThePlatformsDontKnowAreRefusedAndEachFailureIsNamed() throws Exception {
		// All four platforms are signed in and chosen with tokens the server refuses.
		for (int p = 1; p <= 4; p++) {
			signIn(RuntimeEnvironment.getApplication(), p, true);
		}
		MFSnsShareContent content = new MFSnsShareContent();
		content.setContent("看图");
		content.setHideContent(" http://127.0.0.1:18080/x.png");
		content.setQqWeiboHideContent("http://127.0.0.1:18080/x.png");
		content.setTitle("《图》");
		content.setUrl("http://127.0.0.1:18080/x.png");
		final MFSnsUploadActivity up = shareScreen(content);
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		// Submit is disabled as soon as posting starts.
		assertFalse(view(up, "velrelin_weibo_share_activity_submit").isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.isFinishing();
			}
		});
		// One toast names every failed platform, each padded with spaces, in the order 2, 3, 1, 4.
		assertEquals(" 腾讯微博   QQ空间   新浪微博   人人网 分享失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps submit and waits for the upload screen to finish, which it does after success and after
	 * failure alike.
	 */
	static void submitAndWait(final MFSnsUploadActivity up) throws Exception {
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.isFinishing();
			}
		});
	}

	@Test
	public void tencentWeiboTakesTheGeneralHiddenTextAndNoHiddenTextIsSentAsNone() throws Exception {
		MFSnsShareContent content = new MFSnsShareContent();
		content.setContent("看图");
		content.setHideContent(" #话题#");
		MFSnsUploadActivity up = shareScreen(content);
		// Platform 2 is signed in through its sign-in page, so it holds a token the server
		// accepts.
		signInAtTheStandIn(up, "velrelin_qq_weibo_layout", MFSnsConfig.AUTHORIZE_URL_TECENT2);
		submitAndWait(up);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> posts = server.sns().posts("tencent");
		// Platform 2 posts the typed text followed by the general hidden text, since no platform-2
		// hidden text is set.
		assertEquals("看图 #话题#", posts.get(posts.size() - 1).get("content"));

		content.setHideContent(null);
		// Platform 1 is added with an unknown token, so the toast below names the failure;
		// platform 2 stays signed in and succeeds.
		signIn(RuntimeEnvironment.getApplication(), 1, true);
		submitAndWait(shareScreen(content));
		assertEquals(" 新浪微博  分享失败", ShadowToast.getTextOfLatestToast());
		// The list fetched before the second share is read again, so this sees the new post only
		// if that list grows with later posts; with no hidden text, the post is the typed text and
		// one space.
		assertEquals("看图 ", posts.get(posts.size() - 1).get("content"));
	}

	@Test
	public void theCountLeavesRoomForTheHiddenContent() throws Exception {
		MFSnsShareContent content = new MFSnsShareContent();
		content.setContent("abc");
		content.setHideContent("#话题#ab");
		content.setQqWeiboHideContent("链接 http://a.b/c");
		MFSnsUploadActivity up = shareScreen(content);
		TextView count = (TextView) view(up, "velrelin_weibo_share_count");
		// 140 - (2 full-width + 13 half-width = 9) - 3 typed
		assertEquals("还可以输入128字", count.getText().toString());
		EditText text = (EditText) view(up, "velrelin_weibo_share_activity_content");
		// 133 typed plus the 9 reserved makes 142, two past 140, so the counter shows the overflow
		// message in red.
		text.setText(new String(new char[133]).replace('\0', 'x'));
		assertEquals("已超过2字", count.getText().toString());
		assertEquals(0xFFCF1111, count.getCurrentTextColor());

		// Without the platform-2 hidden text, the count reserves room only for the general hidden
		// text.
		content.setQqWeiboHideContent(null);
		up = shareScreen(content);
		// 140 - (2 full-width + 4 half-width = 4) - 3
		assertEquals("还可以输入133字", ((TextView) view(up, "velrelin_weibo_share_count")).getText().toString());
		// A null string counts as zero full-width characters.
		assertEquals(0, MFSnsUtil.lengthOfQuanJiao(null));
	}

	@Test
	public void aPlatformRowShowsItsSignInAndChoiceAndATapTogglesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Platform 2 is signed in but not chosen, 3 is signed in and chosen, 4 has expiry -1, and
		// 1 is never signed in.
		signIn(app, 2, false);
		signIn(app, 3, true);
		MFSnsUtil.saveOpenUser(app, 4, "old", "-1", "", "");
		MFSnsShareContent content = new MFSnsShareContent();
		content.setContent("abc");
		MFSnsUploadActivity up = shareScreen(content);

		// Platform 1 shows the not-signed-in icon and grey text; platform 4 shows the same icon,
		// so an expiry of -1 counts as not signed in.
		assertEquals(R.drawable.velrelin_sina_unauth, drawable((ImageView) view(up, "velrelin_sina_img")));
		assertEquals(0xFF9F9F9F, ((TextView) view(up, "velrelin_sina_text")).getCurrentTextColor());
		assertEquals(R.drawable.velrelin_qq_weibo_auth, drawable((ImageView) view(up, "velrelin_qq_weibo_img")));
		assertEquals(R.drawable.velrelin_platform_unselected, drawable((ImageView) view(up, "velrelin_qq_weibo_selected_img")));
		assertEquals(0xFF404040, ((TextView) view(up, "velrelin_qq_weibo_text")).getCurrentTextColor());
		assertEquals(R.drawable.velrelin_platform_selected, drawable((ImageView) view(up, "velrelin_qq_qzone_selected_img")));
		assertEquals(R.drawable.velrelin_renren_unauth, drawable((ImageView) view(up, "velrelin_renren_img")));

		// Tapping the chosen row unchooses it, which leaves no platform chosen, and submit refuses
		// that.
		view(up, "velrelin_qq_qzone_layout").performClick();
		assertEquals("已取消分享到QQ空间", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_platform_unselected, drawable((ImageView) view(up, "velrelin_qq_qzone_selected_img")));
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		assertEquals("请至少选择一个分享平台", ShadowToast.getTextOfLatestToast());

		// Tapping a signed-in row chooses it without opening a sign-in screen.
		view(up, "velrelin_qq_weibo_layout").performClick();
		assertEquals("已绑定分享到腾讯微博", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_platform_selected, drawable((ImageView) view(up, "velrelin_qq_weibo_selected_img")));
		((EditText) view(up, "velrelin_weibo_share_activity_content")).setText("  ");
		// Text made only of spaces counts as empty.
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSignInRedirectIsReadFromQueryAndFragment() throws Exception {
		final List<MFSnsUser> users = new ArrayList<MFSnsUser>();
		// The listener receives each user a sign-in produces, and the list counts them.
		MFSnsOAuthActivity.setAuthListener(new MFSnsAuthListener() {
			public void onSucceeded(Context context, MFSnsUser openUser) {
				users.add(openUser);
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFSnsOAuthActivity.class);
		Activity renren = Screens.start(new Intent(intent).putExtra("platform", 4));
		WebView web = webView(renren);
		// The redirect carries a token in both the query and the fragment. The fragment's F%3D
		// wins and is URL-decoded to F=, while uid 9 comes from the query.
		shadowOf(web).getWebViewClient().onPageStarted(web, MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN + "?access_token=Q&uid=9#access_token=F%3D&expires_in=3600", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return users.size() == 1;
			}
		});
		assertEquals("F=", users.get(0).getAccessToken());
		assertEquals("9", users.get(0).getOpenId());
		assertTrue(MFSnsUtil.isAuthorized(renren, 4));

		Activity denied = Screens.start(new Intent(intent).putExtra("platform", 4));
		web = webView(denied);
		// A page outside the redirect URL is ignored and the screen stays; an error in the
		// redirect finishes it without a user.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.invalid/other?access_token=X", null);
		assertFalse(denied.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web, MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN + "?error=access_denied", null);
		assertTrue(denied.isFinishing());
		assertEquals(1, users.size());

		Activity refused = Screens.start(new Intent(intent).putExtra("platform", 2));
		web = webView(refused);
		// A platform-2 token the server does not know is refused: a failure toast, no user, and
		// the platform stays unauthorized.
		shadowOf(web).getWebViewClient().onPageStarted(web, MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT + "#access_token=unknown&expires_in=60", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return refused.isFinishing();
			}
		});
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, users.size());
		assertFalse(MFSnsUtil.isAuthorized(refused, 2));

		// Without a platform extra the screen has no URL to load, so it shows a toast saying so
		// and finishes at once.
		Activity none = Screens.start(intent);
		assertEquals("没有配置该开放平台相关url即参数", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
