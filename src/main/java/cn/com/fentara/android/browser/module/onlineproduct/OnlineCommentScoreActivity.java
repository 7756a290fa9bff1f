/*
 * Comment form for a product or a car series. A click reads the rating and the trimmed title and
 * content, disables the button and posts them on a new thread through OnlineApiService. The reply
 * goes to the handler, which runs on the main thread, re-enables the button and shows the outcome.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

/**
 * 发表点评：评分、标题和内容提交到服务器，显示服务器的回复。
 * 产品用productId，车系（CarCommentActivity）用carSerialId。
 */
public class OnlineCommentScoreActivity extends BaseActivity {
	private String productId;
	private RatingBar scoreBar;
	private EditText titleEdit;
	private EditText contentEdit;
	private Button submitButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply is read as a code and a message and must hold at least two entries. Code
			// "0" toasts the server's message and closes the form; any other code toasts the
			// message if there is one, else the network-failure text.
			String[] result = (String[]) msg.obj;
			submitButton.setEnabled(true);
			if ("0".equals(result[0])) {
				SimpleToast.show(OnlineCommentScoreActivity.this, result[1], Toast.LENGTH_SHORT);
				finish();
			} else if (result[1] != null && !"".equals(result[1])) {
				SimpleToast.show(OnlineCommentScoreActivity.this, result[1], Toast.LENGTH_SHORT);
			} else {
				SimpleToast.show(OnlineCommentScoreActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_comment_score_activity);
		productId = getIntent().getStringExtra("productId");
		// Car series pages pass carSerialId instead of productId; either one is sent as the same
		// id.
		if (productId == null) {
			productId = getIntent().getStringExtra("carSerialId");
		}
		scoreBar = (RatingBar) findViewById(R.id.online_comment_score_bar);
		titleEdit = (EditText) findViewById(R.id.online_comment_score_title);
		contentEdit = (EditText) findViewById(R.id.online_comment_score_content);
		submitButton = (Button) findViewById(R.id.online_comment_score_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating is cut to a whole number, so 3.5 stars is sent as "3".
				final String score = String.valueOf((int) scoreBar.getRating());
				final String title = titleEdit.getText().toString().trim();
				final String content = contentEdit.getText().toString().trim();
				// Stays disabled until the reply arrives, which keeps a second tap from posting
				// twice.
				submitButton.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						String[] result = OnlineApiService.getInstance(OnlineCommentScoreActivity.this)
								.postNewCommentScore(productId, score, title, content, null);
						handler.sendMessage(handler.obtainMessage(0, result));
					}
				}.start();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品详情-发表点评");
	}
}
