package cn.com.fentara.android.browser.module.more;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;

/** 我的收藏, opened from the news menu; nothing in the app saves a favourite, so it is empty. */
public class MoreFavoriteActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.information_favorite_empty);
		setContentView(text);
	}
}
