package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;
import cn.com.fentara.android.browser.utils.GamesChannelUtils;
import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom channels: a tap moves a channel between the tab strip (upper list) and the more list.
 * The choice is kept at once; on leaving, the "backFlag" extra goes to Config.backFlag so that
 * the news tab rebuilds its tabs.
 */
public class CustomChannelActivity extends BaseActivity {
	private final List<Channel> nav = new ArrayList<Channel>();
	private final List<Channel> more = new ArrayList<Channel>();
	private ArrayAdapter<String> navAdapter;
	private ArrayAdapter<String> moreAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_custom_channel_activity);
		if (Env.appID == 8) {
			nav.addAll(GamesChannelUtils.getNavChannel("nav", "news"));
			more.addAll(GamesChannelUtils.getNavChannel("more", "news"));
		} else {
			for (Channel channel : ChannelUtils.getNavAndEventChannel(this, 0)) {
				("nav".equals(channel.getChannelDisplay()) ? nav : more).add(channel);
			}
		}
		navAdapter = list(R.id.custom_channel_nav_list, nav, more);
		moreAdapter = list(R.id.custom_channel_more_list, more, nav);
		findViewById(R.id.custom_channel_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private ArrayAdapter<String> list(int id, final List<Channel> from, final List<Channel> to) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (Channel channel : from) {
			adapter.add(channel.getChannelName());
		}
		ListView listView = (ListView) findViewById(id);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Channel channel = from.remove(position);
				to.add(channel);
				ChannelUtils.setNavChannel(Env.appID == 8 ? "games_nav" : "nav", nav);
				navAdapter.clear();
				moreAdapter.clear();
				for (Channel c : nav) {
					navAdapter.add(c.getChannelName());
				}
				for (Channel c : more) {
					moreAdapter.add(c.getChannelName());
				}
			}
		});
		return adapter;
	}

	@Override
	public void finish() {
		Config.backFlag = getIntent().getIntExtra("backFlag", 0);
		super.finish();
	}
}
