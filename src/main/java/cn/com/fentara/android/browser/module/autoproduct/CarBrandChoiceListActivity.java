package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;

/** Choosing a car to compare. Only its name here; the car-library issue writes the screen. */
public class CarBrandChoiceListActivity extends Activity {
}
