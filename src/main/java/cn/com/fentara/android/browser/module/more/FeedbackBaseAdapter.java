/*
 * Shows a list of MFFeedback messages as chat bubbles in a ListView. getView inflates
 * feedback_item only when no recycled row is given and caches its child views in a ViewHolder
 * stored as the row's tag. On every bind it resets padding, visibility, background, text and date,
 * so a reused row never keeps the look of the message it showed before. The list is held by
 * reference, so a caller that adds to it must call notifyDataSetChanged before the new rows
 * appear.
 */
package cn.com.fentara.android.browser.module.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import com.velrelin.android.basic.feedback.MFFeedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackBaseAdapter extends BaseAdapter {

	/**
	 * Read live by getCount and getView rather than copied, so changes the caller makes to this
	 * list show after a data-set-changed notice.
	 */
	private List<MFFeedback> list;
	private Context context;

	public FeedbackBaseAdapter(Context context, List<MFFeedback> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, so an item's id changes when rows are inserted above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feedback_item, null);

			holder = new ViewHolder();
			holder.mf_feedback_bubble = (RelativeLayout) convertView
					.findViewById(R.id.feedback_bubble);
			holder.mf_feedback_atomtxt = (TextView) convertView
					.findViewById(R.id.feedback_atomtxt);
			holder.feedback_date = (TextView) convertView
					.findViewById(R.id.feedback_date);
			holder.mf_feedback_itme_left_margin = convertView
					.findViewById(R.id.feedback_itme_left_margin);
			holder.mf_feedback_atom_right_margin = convertView
					.findViewById(R.id.feedback_atom_right_margin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 显示日期
		if (position == 0) {
			// Only the top row gets 5 px of top padding. Other rows reset it to 0 because a
			// recycled row may still carry the 5.
			holder.feedback_date.setPadding(0, 5, 0, 0);
		} else {
			holder.feedback_date.setPadding(0, 0, 0, 0);
		}

		// 设置整个气泡的方式
		if (list.get(position).getUserType() == 1) {

			// A userType of 1 gets the feedback_dev_bubble background, with the right margin
			// shown, the left margin hidden and no date. Each branch sets all three views, so a
			// reused row loses the other style.
			holder.mf_feedback_itme_left_margin.setVisibility(View.GONE);
			holder.mf_feedback_atom_right_margin.setVisibility(View.VISIBLE);

			holder.feedback_date.setVisibility(View.GONE);
			holder.mf_feedback_bubble
					.setBackgroundResource(R.drawable.feedback_dev_bubble);

		} else {

			// Every other userType, including the 0 that MoreSuggestionActivity sets on sent
			// messages, gets the user bubble with the date shown.
			holder.mf_feedback_atom_right_margin.setVisibility(View.GONE);
			holder.mf_feedback_itme_left_margin.setVisibility(View.VISIBLE);

			holder.feedback_date.setVisibility(View.VISIBLE);
			holder.mf_feedback_bubble
					.setBackgroundResource(R.drawable.feedback_user_bubble);

		}

		// 填写反馈内容
		holder.mf_feedback_atomtxt.setText(list.get(position).getFeedback());

		// 填写反馈时间
		holder.feedback_date.setText(new SimpleDateFormat("yy-MM-dd HH:mm")
				.format(new Date(Integer.parseInt(list.get(position)
						.getTimestamp()) * 1000L)));

		// The date text was set from the timestamp string, read as seconds and multiplied by 1000L
		// into milliseconds. For example, "60" becomes 60,000 ms, formatted as yy-MM-dd HH:mm in
		// the default time zone.
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row, so findViewById runs once per inflation
	 * rather than on every bind.
	 */
	class ViewHolder {
		RelativeLayout mf_feedback_bubble;
		TextView mf_feedback_atomtxt, feedback_date;

		View mf_feedback_itme_left_margin, mf_feedback_atom_right_margin;
	}
}
