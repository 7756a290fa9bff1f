/*
 * A chat-style feedback screen. On creation it asks MFFeedbackService.update to check for replies.
 * Both outcomes post to updateHandler, which reloads every local reply into a new
 * FeedbackBaseAdapter, moves to the end of the list and hides the progress bar. sendSuggestion
 * checks the network, rejects empty or over-long text, appends the message locally as userType 0
 * and submits it. submitHandler then clears the input on success or shows a toast on failure. The
 * listener callbacks reach the UI only through these two Handlers, both created with the activity
 * on its thread.
 */
package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.NetworkUtils;

import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.List;

public class MoreSuggestionActivity extends BaseActivity {
	private EditText et;
	private Button btn;

	private FeedbackBaseAdapter baseAdapter;

	private ListView listView;
	private List<MFFeedback> list;

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);

		initViews();
		// list and baseAdapter stay null until updateHandler first runs. Until then sendSuggestion
		// leaves the showing to that reload.
		initData();
	}

	private void initViews() {
		et = (EditText) findViewById(R.id.content);
		btn = (Button) findViewById(R.id.submit);
		listView = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The bar stays visible until updateHandler first runs.
		progressBar.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSuggestion();
			}
		});
	}

	private void initData() {
		MFFeedbackService.update(this, new MFFeedbackReplyListener() {
			public void onDetectedNewReplies(List<MFFeedback> feedbacks) {
				updateHandler.sendEmptyMessage(0);
			}

			public void onDetectedNothing() {
				updateHandler.sendEmptyMessage(0);
			}
		});
	}

	protected void sendSuggestion() {
		// Each early return below hides the bar again, so it is never left spinning after a
		// rejected send.
		progressBar.setVisibility(View.VISIBLE);
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showMiniToast("未找到网络连接！");
			progressBar.setVisibility(View.GONE);
			return;
		}
		// Text made only of whitespace counts as empty.
		if (et.getText() == null || "".equals(et.getText().toString().trim())) {
			showMiniToast("提交内容为空,请填写内容！");
			progressBar.setVisibility(View.GONE);
			return;
		} else {
			// The limit is checked on the untrimmed text, so 501 characters, counting surrounding
			// spaces, are rejected.
			if (et.getText() != null && et.getText().length() > 500) {
				showMiniToast("意见内容请不要超过500字！");
				progressBar.setVisibility(View.GONE);
				return;
			}
		}
		MFFeedback myFeedback = new MFFeedback(et.getText().toString());
		// The adapter draws userType 0 as the user's bubble, with a date.
		myFeedback.setUserType(0);
		// Seconds since the epoch as a string, the form the adapter multiplies back by 1000.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		myFeedback.setTimestamp(timestamp);
		if (list != null) {
			list.add(myFeedback);
			// Shows the message at once, before the submit result is known.
			baseAdapter.notifyDataSetChanged();
		}
		MFFeedbackService.submit(MoreSuggestionActivity.this, myFeedback,
				new MFFeedbackSubmitListener() {
					public void onSubmitSucceeded(MFFeedback feedback) {
						submitHandler.sendEmptyMessage(1);
					}

					public void onSubmitFailed() {
						submitHandler.sendEmptyMessage(-1);
					}
				});

	}

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			list = MFFeedbackService.getLocalAllReply(MoreSuggestionActivity.this);
			baseAdapter = new FeedbackBaseAdapter(MoreSuggestionActivity.this, list);
			listView.setAdapter(baseAdapter);
			// Moves the list to its end so the newest message is visible.
			listView.setSelection(list.size());
			progressBar.setVisibility(View.GONE);
		}
	};

	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 is sent on success and -1 on failure. The input is cleared only on success, so
			// failed text stays in place for another try.
			if (msg.what == 1) {
				et.setText("");
				progressBar.setVisibility(View.GONE);
			} else {
				showMiniToast("反馈未成功,请稍候再试!");
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * A short toast placed at the bottom of the screen, used for every validation and failure
	 * message here.
	 */
	protected void showMiniToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
}
