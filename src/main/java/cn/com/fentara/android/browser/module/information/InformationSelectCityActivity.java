package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/** The cities of the market channel; the one picked is kept as ChannelUtils' city. */
public class InformationSelectCityActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> names = new ArrayList<String>();
		for (Channel city : ChannelUtils.getClientChannelByIndex(this, 3)) {
			names.add(city.getChannelName());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelUtils.setCacheCity(names.get(position));
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(listView);
	}
}
