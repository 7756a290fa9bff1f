package cn.com.fentara.android.browser.module.gallery;

import static cn.com.fentara.android.browser.module.gallery.GalleryTest.waitFor;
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

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Screens;
import cn.com.fentara.stub.ContentServer;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screens. The platforms' servers can't be had: every request to a host other than this
 * machine is sent to a closed local port (and noted), so it fails as an unreachable server does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static ContentServer server;
	private ProxySelector saved;
	private final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void noPlatformHosts() {
		GalleryPhotoShowActivity.gridPhotoPosition = -1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if ("127.0.0.1".equals(uri.getHost())) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				platformRequests.add(uri.getHost() + uri.getPath());
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void restore() {
		ProxySelector.setDefault(saved);
	}

	static View view(Activity a, String name) {
		return a.findViewById(MFSnsConfig.getIdByReflection(a, "id", name));
	}

	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static WebView webView(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
	}

	static void signIn(Context context, int platform, boolean selected) {
		MFSnsUtil.saveOpenUser(context, platform, "token" + platform, "3600", "open" + platform, "");
		MFSnsUtil.savePlatformSelected(context, platform, selected ? "on" : "off");
	}

	static MFSnsUploadActivity shareScreen(MFSnsShareContent content) throws Exception {
		return (MFSnsUploadActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MFSnsUploadActivity.class).putExtra("content", content));
	}

	@Test
	public void sharingAPhotoSignsInToSinaAndReportsTheUnreachableServer() throws Exception {
		GalleryPhotoShowActivity gallery = GalleryTest.openAlbum().get();
		gallery.findViewById(R.id.gallery_photo_share).performClick();
		Intent intent = Screens.waitForStart(1000);
		assertEquals(MFSnsUploadActivity.class.getName(), intent.getComponent().getClassName());
		final MFSnsUploadActivity up = (MFSnsUploadActivity) Screens.start(intent);
		assertEquals("《新车实拍 前脸》 1/3 ", ((EditText) view(up, "velrelin_weibo_share_activity_content")).getText().toString());
		ImageView sinaCheck = (ImageView) view(up, "velrelin_sina_selected_img");
		assertEquals(R.drawable.velrelin_platform_unselected, drawable(sinaCheck));

		view(up, "velrelin_sina_layout").performClick();
		Intent auth = Screens.waitForStart(1000);
		assertEquals(1, auth.getIntExtra("platform", 0));
		final Activity signIn = Screens.start(auth);
		WebView web = webView(signIn);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(MFSnsConfig.AUTHORIZE_URL_SINA + "?client_id="));
		// Nothing sets the Sina redirect (MFSnsConfig.init has no caller), so any URL is the redirect.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://redirect.invalid/cb#access_token=T1&expires_in=3600&uid=77", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signIn.isFinishing();
			}
		});
		assertEquals("登陆成功，已绑定分享到新浪微博", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_sina_auth, drawable((ImageView) view(up, "velrelin_sina_img")));
		assertEquals(R.drawable.velrelin_platform_selected, drawable(sinaCheck));
		assertEquals("T1", MFSnsUtil.getOpenUser(up, 1).getAccessToken());

		final File cached = new File(Environment.getExternalStorageDirectory(), "mfcache/shareImg.cache");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cached.length() > 0;
			}
		});
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.isFinishing();
			}
		});
		assertEquals(" 新浪微博  分享失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[api.weibo.com/2/users/show.json, upload.api.weibo.com/2/statuses/upload.json]", platformRequests.toString());
	}

	@Test
	public void sendsGoToTheSelectedPlatformsInTheScreensOrderAndEachFailureIsNamed() throws Exception {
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
		assertFalse(view(up, "velrelin_weibo_share_activity_submit").isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.isFinishing();
			}
		});
		assertEquals("[graph.qq.com/t/add_t, graph.qq.com/share/add_share, api.weibo.com/2/statuses/update.json, api.renren.com/restserver.do]",
				platformRequests.toString());
		assertEquals(" 腾讯微博   QQ空间   新浪微博   人人网 分享失败", ShadowToast.getTextOfLatestToast());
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
		text.setText(new String(new char[133]).replace('\0', 'x'));
		assertEquals("已超过2字", count.getText().toString());
		assertEquals(0xFFCF1111, count.getCurrentTextColor());

		content.setQqWeiboHideContent(null);
		up = shareScreen(content);
		// 140 - (2 full-width + 4 half-width = 4) - 3
		assertEquals("还可以输入133字", ((TextView) view(up, "velrelin_weibo_share_count")).getText().toString());
		assertEquals(0, MFSnsUtil.lengthOfQuanJiao(null));
	}

	@Test
	public void aPlatformRowShowsItsSignInAndChoiceAndATapTogglesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		signIn(app, 2, false);
		signIn(app, 3, true);
		MFSnsUtil.saveOpenUser(app, 4, "old", "-1", "", "");
		MFSnsShareContent content = new MFSnsShareContent();
		content.setContent("abc");
		MFSnsUploadActivity up = shareScreen(content);

		assertEquals(R.drawable.velrelin_sina_unauth, drawable((ImageView) view(up, "velrelin_sina_img")));
		assertEquals(0xFF9F9F9F, ((TextView) view(up, "velrelin_sina_text")).getCurrentTextColor());
		assertEquals(R.drawable.velrelin_qq_weibo_auth, drawable((ImageView) view(up, "velrelin_qq_weibo_img")));
		assertEquals(R.drawable.velrelin_platform_unselected, drawable((ImageView) view(up, "velrelin_qq_weibo_selected_img")));
		assertEquals(0xFF404040, ((TextView) view(up, "velrelin_qq_weibo_text")).getCurrentTextColor());
		assertEquals(R.drawable.velrelin_platform_selected, drawable((ImageView) view(up, "velrelin_qq_qzone_selected_img")));
		assertEquals(R.drawable.velrelin_renren_unauth, drawable((ImageView) view(up, "velrelin_renren_img")));

		view(up, "velrelin_qq_qzone_layout").performClick();
		assertEquals("已取消分享到QQ空间", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_platform_unselected, drawable((ImageView) view(up, "velrelin_qq_qzone_selected_img")));
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		assertEquals("请至少选择一个分享平台", ShadowToast.getTextOfLatestToast());

		view(up, "velrelin_qq_weibo_layout").performClick();
		assertEquals("已绑定分享到腾讯微博", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.velrelin_platform_selected, drawable((ImageView) view(up, "velrelin_qq_weibo_selected_img")));
		((EditText) view(up, "velrelin_weibo_share_activity_content")).setText("  ");
		view(up, "velrelin_weibo_share_activity_submit").performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSignInRedirectIsReadFromQueryAndFragment() throws Exception {
		final List<MFSnsUser> users = new ArrayList<MFSnsUser>();
		MFSnsOAuthActivity.setAuthListener(new MFSnsAuthListener() {
			public void onSucceeded(Context context, MFSnsUser openUser) {
				users.add(openUser);
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFSnsOAuthActivity.class);
		Activity renren = Screens.start(new Intent(intent).putExtra("platform", 4));
		WebView web = webView(renren);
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
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.invalid/other?access_token=X", null);
		assertFalse(denied.isFinishing());
		shadowOf(web).getWebViewClient().onPageStarted(web, MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN + "?error=access_denied", null);
		assertTrue(denied.isFinishing());
		assertEquals(1, users.size());

		Activity none = Screens.start(intent);
		assertEquals("没有配置该开放平台相关url即参数", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}
}
