/*
 * Sets up a test screen sized to the display and lets taps on the gallery image toggle full-screen
 * mode. The toggle acts on the parent activity's window and on the parent's tab content frame, so
 * this activity must run inside a parent activity that has a frame with id tabcontent. The
 * full-screen flag lives in the click listener and starts false on each onCreate.
 */
package cn.com.fentara.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.utils.DisplayUtils;

public class TestFullScreenViewActivity extends Activity {
    private ImageView banner;
    private ImageView gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_fullscreen_view_activity);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.test_frame);
        // Sizes the frame to the display's width and height in pixels instead of relying on the
        // layout XML.
        FrameLayout.LayoutParams frameLayoutparams = new FrameLayout.LayoutParams(Env.display.getWidth(), Env.display.getHeight());
        frameLayout.setLayoutParams(frameLayoutparams);

        LinearLayout padding = (LinearLayout) findViewById(R.id.test_padding);
        // Fixes the padding strip at 25 dip, converted to pixels for this context.
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(this, 25));
        padding.setLayoutParams(linearLayoutparams);

        banner = (ImageView) findViewById(R.id.test_banner_image);
        gallery = (ImageView) findViewById(R.id.test_gallery);

        gallery.setOnClickListener(new View.OnClickListener() {
            // Per-listener state that picks the branch on each tap, so taps alternate between
            // entering and leaving full screen.
            private boolean isFullScreen = false;

            @Override
            public void onClick(View v) {
                if (!isFullScreen) { // 进入全屏
                    // Sets the flag on the parent's window, because that window hosts this
                    // activity's content.
                    getParent().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // INVISIBLE keeps the banner's space in the layout, unlike GONE.
                    banner.setVisibility(View.INVISIBLE);
                    FrameLayout rootView = (FrameLayout) getParent().findViewById(android.R.id.tabcontent);
                    // Stretches the parent's tab content to the full display size in pixels.
                    LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(Env.display.getWidth(), Env.display.getHeight());
                    rootView.setLayoutParams(rootLayoutParams);
                    isFullScreen = true;
                } else {
                    getParent().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    banner.setVisibility(View.VISIBLE);
                    FrameLayout rootView = (FrameLayout) getParent().findViewById(android.R.id.tabcontent);
                    // Restores full width and a height of Config.tabContentHeight plus the same 25
                    // dip used for the padding strip.
                    LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(TestFullScreenViewActivity.this, Config.tabContentHeight + 25));
                    rootView.setLayoutParams(rootLayoutParams);
                    isFullScreen = false;
                }
            }
        });
    }
}
