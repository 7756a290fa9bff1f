/*
 * Dispatches download results by msg.what. Success goes to the abstract handleSuccess; network
 * failure, empty data and parse failure each show a short toast from string resources when context
 * is not null. The constructor makes showView visible, and after every message, whatever its code,
 * showView is hidden. Subclasses implement handleSuccess and may override the failure hooks.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.ui.SimpleToast;

/**
 * 	处理下载JSON的结果并提示用户
 */
public abstract class MyBaseHandler extends Handler {

	/**
	 * These are the msg.what codes matched in handleMessage.
	 */
	public static final int DOWNLOAD_SUCCESS = 291;
	public static final int NETWORK_EXCEPTION = 292;
	public static final int DOWNLOAD_DATA_EMPTY = 293;
	public static final int JSON_PARSE_EXCEPTION = 294;

	private Context context;
	private String msg;

	/**
	 * 创建MyBaseHandler也是进度条在出现没数据或者断网重来或者加载失败等情况下消失的必要条件
	 */
	protected MyBaseHandler(Context context) {
		// Without a progress view, nothing is shown or hidden.
		this(context, null);
	}

	protected MyBaseHandler(Context context, View showView) {
		// 如果隐藏起来则显示
		if (showView != null) {
			int visibility = showView.getVisibility();
			if (visibility == View.GONE || visibility == View.INVISIBLE) {
				showView.setVisibility(View.VISIBLE);
			}
		}
		this.showView = showView;
		this.context = context;
	}

	protected View showView;

	// 网络连接失败时的处理
	protected void handleDownLoadException() {

		if (context != null) {
			msg = context.getResources()
					.getString(R.string.hit_network_failure);
			SimpleToast.show(context,msg, Toast.LENGTH_SHORT);
		}
	}

	protected abstract void handleSuccess(Message msg);

	@Override
	public void handleMessage(Message msg) {
		// An unrecognized code runs no handler but still hides showView.
		switch (msg.what) {
		case DOWNLOAD_SUCCESS: {
			handleSuccess(msg);
		}
			break;
		case NETWORK_EXCEPTION:
			handleDownLoadException();
			break;
			// 网络连接返回的JSON对象为空
		case DOWNLOAD_DATA_EMPTY:
			handleJsonEmpty();
			break;
		// 解析JSON对象异常
		case JSON_PARSE_EXCEPTION:
			handleJsonParseException();
			break;
		}
		// 隐藏进度条
		hideProgressBar();
	}

	private void hideProgressBar() {
		if (showView != null) {
			showView.setVisibility(View.GONE);
			Log.v("MyBaseHandler", "showView hide here");
		}
	}

	/**
	 * JSON数据为空时提示用户
	 */
	public void handleJsonEmpty() {
		if (context != null) {
			msg = context.getResources().getString(R.string.hint_no_data);
			SimpleToast.show(context,msg, Toast.LENGTH_SHORT);
		}
	}

	protected void handleJsonParseException() {
		if (context != null) {
			msg = context.getResources().getString(
					R.string.hit_prase_json_failure);
			SimpleToast.show(context,msg, Toast.LENGTH_SHORT);
		}
	}

}
