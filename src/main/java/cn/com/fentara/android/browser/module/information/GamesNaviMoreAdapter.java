package cn.com.fentara.android.browser.module.information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.model.Channel;

import java.util.List;

/** The games app's "more" channels: a group per channel, its child channels under it. */
public class GamesNaviMoreAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final List<Channel> channels;

	public GamesNaviMoreAdapter(Context context, List<Channel> channels) {
		this.inflater = LayoutInflater.from(context);
		this.channels = channels;
	}

	public int getGroupCount() {
		return channels.size();
	}

	public int getChildrenCount(int groupPosition) {
		List<Channel> children = channels.get(groupPosition).getChildChannels();
		return children == null ? 0 : children.size();
	}

	public Object getGroup(int groupPosition) {
		return channels.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return channels.get(groupPosition).getChildChannels().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(android.R.layout.simple_expandable_list_item_1, convertView, parent, channels.get(groupPosition));
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(android.R.layout.simple_list_item_1, convertView, parent,
				(Channel) getChild(groupPosition, childPosition));
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View text(int layout, View convertView, ViewGroup parent, Channel channel) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText(channel.getChannelName());
		return view;
	}
}
