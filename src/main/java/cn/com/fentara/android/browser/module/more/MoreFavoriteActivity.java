package cn.com.fentara.android.browser.module.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarSeriesTerminalMainActivity;
import cn.com.fentara.android.browser.module.autoproduct.CarTypeActivity;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;

import java.util.ArrayList;
import java.util.List;

/** 我的收藏: the saved car series and models; a tap opens the one saved. */
public class MoreFavoriteActivity extends BaseActivity {
	private List<AutoFavorite> favorites;
	private ListView listView;
	private TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_favorite_activity);
		listView = (ListView) findViewById(R.id.more_favorite_listview);
		emptyText = (TextView) findViewById(R.id.more_favorite_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AutoFavorite favorite = favorites.get(position);
				Intent intent;
				if (favorite.getType() == 2) {
					intent = new Intent(MoreFavoriteActivity.this, CarSeriesTerminalMainActivity.class);
					intent.putExtra("carName", favorite.getTittle());
				} else {
					intent = new Intent(MoreFavoriteActivity.this, CarTypeActivity.class);
					intent.putExtra("name", favorite.getTittle());
				}
				intent.putExtra("id", favorite.getId());
				intent.putExtra("photo", favorite.getImageUrl());
				startActivity(intent);
			}
		});
	}

	/** The list is read again on every return, as a screen opened from here may change it. */
	@Override
	protected void onResume() {
		super.onResume();
		favorites = AutoFavoriteDBHelper.getAutoFavorites();
		List<String> titles = new ArrayList<String>();
		for (AutoFavorite favorite : favorites) {
			titles.add((favorite.getType() == 2 ? "车系  " : "车型  ") + favorite.getTittle());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.car_brand_choice_item, titles));
		emptyText.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
