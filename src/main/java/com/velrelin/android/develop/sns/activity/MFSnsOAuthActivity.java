/*
 * Runs an in-app OAuth login in a full-screen WebView. The platform code from the launching intent
 * picks an OauthBuilder, whose request URL is loaded first. When a page starts loading at the
 * builder's redirect URL with access_token in it, the query and fragment parameters are merged and
 * handed to a worker thread that calls builder.doResult. That result comes back through
 * doResultHandler on the main thread, which either toasts a failure and finishes or passes an
 * MFSnsUser to the static listener. All WebView cookies are cleared when the activity is
 * destroyed.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.OauthBuilder;
import com.velrelin.android.develop.sns.RenRenOauth;
import com.velrelin.android.develop.sns.SinaOauth;
import com.velrelin.android.develop.sns.TencentOauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class MFSnsOAuthActivity extends Activity {
	/**
	 * Static, so one listener is shared by every instance; when it is null a successful login
	 * reports nothing and the activity stays open.
	 */
	private static MFSnsAuthListener oauthListener;
	private WebView webview;
	private ProgressBar progressBar;

	private OauthBuilder builder;

	private String redirectUrl = "";
	private String requestUrl = "";
	/**
	 * Only the first token-bearing redirect starts a doResult thread; later loads of that redirect
	 * are ignored.
	 */
	private boolean awaitingToken = true;
	/**
	 * Selects the builder here and, later in doResultHandler, which stored user is reported.
	 */
	private int platform;

	/**
	 * Must be called before the result message arrives, since handleMessage reads the field at
	 * that moment.
	 */
	public static void setAuthListener(MFSnsAuthListener authListener) {
		oauthListener = authListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// initData fills redirectUrl and requestUrl, which initWebView reads, so the order
		// matters.
		initData();
		initView();
		initWebView();
	}

	private void initData() {
		platform = getIntent().getIntExtra("platform", 0);
		// A missing extra gives 0 and falls to the default branch; codes 2 and 3 build the same
		// builder type.
		switch (platform) {
		case 1:
			builder = new SinaOauth(this);
			break;
		case 2:
			builder = new TencentOauth(this);
			break;
		case 4:
			builder = new RenRenOauth(this);
			break;
		case 3:
			builder = new TencentOauth(this);
			break;
		default:
			toastMessage("没有配置该开放平台相关url即参数");
			finish();
			return;
		}
		redirectUrl = builder.getRedirectUrl();
		requestUrl = builder.getRequestUrl();
	}

	private void initView() {
		FrameLayout contentLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
		contentLayout.setLayoutParams(frameParam);

		webview = new WebView(this);
		FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
		webview.setLayoutParams(webParam);

		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		progressBar.setLayoutParams(progressBarParam);

		contentLayout.addView(webview);
		contentLayout.addView(progressBar);

		setContentView(contentLayout);
	}

	private void initWebView() {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		// Every navigation is loaded in this same WebView, so each redirect still passes through
		// onPageStarted.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				
				// A redirect load without access_token closes the activity at once.
				if (url.startsWith(redirectUrl)) {
					if (url.contains("access_token")) {
						// Stops the redirect target itself from loading, since only its URL is
						// needed.
						webview.stopLoading();
						URL urlNow = null;
						try {
							urlNow = new URL(url);
							Bundle bundle = decodeUrl(urlNow.getQuery());
							// Keys are taken from both the query and the fragment; a fragment
							// value overwrites a query value with the same key, because putAll
							// runs second.
							bundle.putAll(decodeUrl(urlNow.getRef()));
							if (awaitingToken) {
								progressBar.setVisibility(View.VISIBLE);
								// Keys missing from the URL reach doResult as null; a fragment of
								// access_token=t&expires_in=60 gives uid null.
								new Thread(new DoResultRunnable(bundle
										.getString("access_token"), bundle
										.getString("expires_in"), bundle
										.getString("uid"))).start();
								awaitingToken = false;
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {
						finish();
					}
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) { 
				progressBar.setVisibility(View.GONE);
            } 
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// Shows page confirm() calls as a native dialog; returning true tells the WebView
				// that the dialog will settle the JsResult.
				new AlertDialog.Builder(MFSnsOAuthActivity.this)
						.setTitle(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										result.confirm();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										result.cancel();
									}
								}).show();
				return true;
			}
		});
		webview.loadUrl(requestUrl);
	}

	/**
	 * Splits on & and then on =, so "a=1&b" gives a to "1" and b to "", while "a=x=y" keeps only
	 * "x"; a repeated key keeps its last value, and null or blank input gives an empty Bundle.
	 */
	private Bundle decodeUrl(String s) {
		Bundle parameters = new Bundle();
		if (s != null && !s.trim().equals("")) {
			String[] array = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				parameters.putString(URLDecoder.decode(v[0]),
						v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return parameters;
	}

	private void toastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Inner class, so run() reaches the enclosing activity's builder and doResultHandler.
	 */
	class DoResultRunnable implements Runnable {
		String access_token;
		String expires_in;
		String uid;

		public DoResultRunnable(String access_token, String expires_in, String uid) {
			this.access_token = access_token;
			this.expires_in = expires_in;
			this.uid = uid;
		}

		@Override
		public void run() {
			// Runs on the worker thread; the result string goes back through the handler so the
			// toast, finish and listener calls all run on the main thread.
			String result = builder.doResult(access_token, expires_in, uid);
			Message msg = new Message();
			msg.obj = result;
			doResultHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; msg.obj is
	 * doResult's code, and only a success reaches the listener.
	 */
	Handler doResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Calls equals on the constant, so a null result counts as a failure.
			if (!MFSnsShareListener.SHARE_RESULT_SUCCESS.equals(msg.obj)) {
				toastMessage("授权失败");
				finish();
			} else if (oauthListener != null) {
				// On success the activity is not finished here; the listener receives it as its
				// first argument.
				progressBar.setVisibility(View.VISIBLE);
				// Codes 1 and 4 report the user stored under their own code.
				if(platform == 1) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, platform));
				} else if(platform == 4) {
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, platform));
				} else {
					// 其他平台: 先取平台3的用户
					MFSnsUser user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, 3);
					if( user.getNickname() == null || user.getNickname().equals("")) {
						// 昵称为空时改取平台2的用户
						user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, 2);
					}
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, user);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		//清除Cookie
		CookieSyncManager.createInstance(this);
		// CookieSyncManager.createInstance comes first because older CookieManager versions need
		// it; this removes every WebView cookie in the app, not only this platform's, so the next
		// login starts without a session.
		CookieManager.getInstance().removeAllCookie();
		super.onDestroy();
	}
}
