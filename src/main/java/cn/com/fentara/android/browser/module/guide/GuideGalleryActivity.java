package cn.com.fentara.android.browser.module.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;

/** The first-visit guide: a few pages; the last one enters the app. */
public class GuideGalleryActivity extends Activity {
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private int page = 0;
	private ImageView image;
	private TextView number;
	private Button next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_gallery_activity);
		image = (ImageView) findViewById(R.id.guide_image);
		number = (TextView) findViewById(R.id.guide_number);
		next = (Button) findViewById(R.id.guide_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page < PAGES.length - 1) {
					page++;
					showPage();
				} else {
					Intent intent = new Intent(GuideGalleryActivity.this, MainTabFrameActivity.class);
					intent.putExtra("refresh", getIntent().getBooleanExtra("refresh", false));
					startActivity(intent);
					finish();
				}
			}
		});
		showPage();
	}

	private void showPage() {
		image.setImageResource(PAGES[page]);
		number.setText((page + 1) + "/" + PAGES.length);
		next.setText(page < PAGES.length - 1 ? R.string.guide_next : R.string.guide_enter);
	}
}
