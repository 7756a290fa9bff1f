package cn.com.fentara.android.browser.module.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Channel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.utils.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/** Article search: a keyword and the channel to search in, then the results screen. */
public class InformationCategorySearchResultActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_category_search_activity);
		final EditText keyWord = (EditText) findViewById(R.id.information_search_keyword);
		final Spinner category = (Spinner) findViewById(R.id.information_search_category);
		List<String> names = new ArrayList<String>();
		for (Channel channel : ChannelUtils.getNavAndEventChannel(this, 0)) {
			names.add(channel.getChannelName());
		}
		category.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		findViewById(R.id.information_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyWord.getText().toString().trim().length() == 0 || category.getSelectedItem() == null) {
					return;
				}
				Intent intent = new Intent(InformationCategorySearchResultActivity.this,
						InformationSearchResultActivity.class);
				intent.putExtra("keyWord", keyWord.getText().toString().trim());
				intent.putExtra("categoryName", (String) category.getSelectedItem());
				startActivity(intent);
			}
		});
	}
}
