/*
 * Shows one page of a forum's topics. The logo comes from GalleryAsyncImageLoader: it is set at
 * once if the loader returns it now, and otherwise from the loader's callback. The first topic
 * page loads on a worker thread and is applied on the UI thread, where topics is replaced and the
 * adapter told. The forum name in the header is taken from the first topic.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Topic;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.common.ui.SimpleToast;

import java.util.ArrayList;
import java.util.List;

/** The topics of a forum ("id"), under the forum's logo ("forumLogoUrl"). */
public class BbsTopicListActivity extends BaseActivity {
	/**
	 * Starts empty so the adapter can draw before data arrives; it is replaced wholesale, never
	 * changed in place.
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	private TopicAdapter adapter = new TopicAdapter();
	private ProgressBar progressBar;
	private TextView forumName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_list_activity);
		final String forumId = getIntent().getStringExtra("id");
		String logoUrl = getIntent().getStringExtra("forumLogoUrl");
		forumName = (TextView) findViewById(R.id.bbs_topic_list_forum_name);
		progressBar = (ProgressBar) findViewById(R.id.bbs_topic_list_progress);
		((ListView) findViewById(R.id.bbs_topic_list_listview)).setAdapter(adapter);
		final ImageView logo = (ImageView) findViewById(R.id.bbs_topic_list_logo);
		if (logoUrl != null && logoUrl.length() > 0) {
			Bitmap bitmap = new GalleryAsyncImageLoader().loadBitmap(getClass(), logoUrl,
					new GalleryAsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								logo.setImageBitmap(bitmap);
							}
						}
					});
			if (bitmap != null) {
				logo.setImageBitmap(bitmap);
			}
		}
		new Thread() {
			public void run() {
				// Only page 1 is requested here.
				final List<Topic> list = BbsApiService.getInstance(BbsTopicListActivity.this).getTopicList(forumId, 1);
				runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						// Null means the fetch or parse failed and an empty list means the forum
						// has no topics; both just show a toast and leave the list blank.
						if (list == null) {
							SimpleToast.show(BbsTopicListActivity.this, getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
						} else if (list.isEmpty()) {
							SimpleToast.show(BbsTopicListActivity.this, getString(R.string.hint_no_data), Toast.LENGTH_SHORT);
						} else {
							// The header uses the name field of the first topic, so it stays blank
							// when the page is empty.
							forumName.setText(list.get(0).getName());
							topics = list;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	private class TopicAdapter extends BaseAdapter {
		public int getCount() {
			return topics.size();
		}

		public Object getItem(int position) {
			return topics.get(position);
		}

		public long getItemId(int position) {
			// The row position serves as the id, not the topic's topicId.
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Rows are recycled; a reused view is refilled below.
				view = LayoutInflater.from(BbsTopicListActivity.this).inflate(R.layout.bbs_topic_list_item, null);
			}
			// A flag "精" and title T show as "[精] T", while an empty or null flag adds nothing;
			// the info line reads like "nick  回复 3 / 查看 40".
			Topic topic = topics.get(position);
			((TextView) view.findViewById(R.id.bbs_topic_title)).setText(
					(topic.getFlag() == null || topic.getFlag().length() == 0 ? "" : "[" + topic.getFlag() + "] ") + topic.getTitle());
			((TextView) view.findViewById(R.id.bbs_topic_info)).setText(topic.getNickname() + "  回复 "
					+ topic.getReplyCount() + " / 查看 " + topic.getView());
			return view;
		}
	}
}
