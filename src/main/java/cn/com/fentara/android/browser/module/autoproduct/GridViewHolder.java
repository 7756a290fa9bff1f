package cn.com.fentara.android.browser.module.autoproduct;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The views of a series cell in the series grid. */
class GridViewHolder {
	ImageView carPhoto;
	TextView carName;
	ProgressBar progressBar;
}
