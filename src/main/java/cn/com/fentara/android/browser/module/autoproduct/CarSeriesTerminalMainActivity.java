/*
 * Hosts a car series screen as an ActivityGroup with a title, a favourite toggle, and four text
 * tabs. Each tab swaps a child activity into a FrameLayout through LocalActivityManager, and each
 * child is started with the series id as "carSerialId". The favourite icon starts from the state
 * found by AutoFavoriteDBHelper. Toggling works only after the summary child sets
 * favouriteListener. Each toggle adds or deletes the record, then re-reads the state from the
 * database. Each tab's index is stored as its TextView tag, and MyClickListener uses it to choose
 * the child class.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.common.db.AutoFavoriteDBHelper;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesTerminalMainActivity extends ActivityGroup {
    private LocalActivityManager localActivityManager = null;
    private FrameLayout containerView = null;

    private Intent containerIntent = null;
    private List<String> lists = null;
    private LinearLayout naviLayout;
    private List<TextView> tvs = null;
    private TextView title;
    private DisplayMetrics dm;
    private String carSerialId;
    private FrameLayout favouriteLayout;
    private AutoFavorite autoFavorite;
    /**
     * The last state read from AutoFavoriteDBHelper. It decides whether the next click adds the
     * record or deletes it.
     */
    private boolean favoriteStatus;
    private ImageView favourite;
    private String carName;
    private String photo;
    /**
     * Set by this screen's summary tab after its info loads. While null, favourite clicks do
     * nothing.
     */
    public CarSeriesSummaryListActivity.FavouriteListener favouriteListener;

    /**
     * Builds the same shape of record as MyFavourite.favourite(), from the intent extras. It is
     * used only for the first database check.
     */
    private AutoFavorite initAttribute(String id, String name, String photoUrl) {
        AutoFavorite autoFavorite = new AutoFavorite();
        autoFavorite.setId(id);
        autoFavorite.setTittle(name);
        autoFavorite.setImageUrl(photoUrl);
        autoFavorite.setType(2);
        return autoFavorite;
    }

    private void initLayout() {
        tvs = new ArrayList<TextView>();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        List<String> lists = initNaviData();
        // Each tab gets a quarter of the screen width, for example 270 px on a 1080 px screen.
        // Integer division drops any remainder, so 1081 px also gives 270.
        int px = width / 4;
        if (lists != null && !lists.isEmpty()) {
            for (int i = 0; i < lists.size(); i++) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(px, ViewGroup.LayoutParams.MATCH_PARENT);
                TextView textView = new TextView(this);
                // The index stored as the tag is what MyClickListener switches on.
                textView.setTag(i);
                textView.setText(lists.get(i));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_text_size));
                textView.setTextColor(Color.rgb(0x54, 0x54, 0x54));
                textView.setOnClickListener(new MyClickListener());
                naviLayout.addView(textView, params);
                tvs.add(textView);
            }
        }
        // Highlights the first tab and loads the summary child. The summary child is the one that
        // sets favouriteListener.
        setTextViewBackground(tvs.get(0));
        setContainerView("summary", CarSeriesSummaryListActivity.class);
    }

    private List<String> initNaviData() {
        lists = new ArrayList<String>();
        lists.add("概述");
        lists.add("文章");
        lists.add("口碑");
        lists.add("图片");
        return lists;
    }

    /**
     * Highlights the given tab and clears the background of every other tab by passing resource 0.
     */
    private void setTextViewBackground(TextView textView) {
        if (null != textView && null != tvs && !tvs.isEmpty()) {
            textView.setBackgroundResource(R.drawable.product_detail_channel_down);
            for (int i = 0; i < tvs.size(); i++) {
                TextView item = tvs.get(i);
                if (!item.equals(textView)) {
                    item.setBackgroundResource(0);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_series_terminal_main_activity);
        AlarmPushService.onNotificationClick(this);
        localActivityManager = this.getLocalActivityManager();
        containerView = (FrameLayout) findViewById(R.id.tab_contentview);
        naviLayout = (LinearLayout) findViewById(R.id.car_series_terminal_navicontent_layout);
        title = (TextView) findViewById(R.id.car_series_terminal_tilte);
        favouriteLayout = (FrameLayout)findViewById(R.id.car_series_favolite_button);
        favourite = (ImageView)findViewById(R.id.car_series_favolite_selected);

        FrameLayout carSeriesBanner = (FrameLayout)findViewById(R.id.car_series_terminal_banner_background);
        SkinUtils.setSkin(getApplicationContext(), carSeriesBanner, "app_banner_background.png");
        ImageView favouriteBg = (ImageView)findViewById(R.id.car_series_favolite_bg);
        SkinUtils.setSkin4Src(getApplicationContext(), favouriteBg,"app_button_background.png");

        // Requires "carName", "id" and "photo" extras. Without any extras, getExtras() returns
        // null and this throws on the next line.
        Bundle bundle = getIntent().getExtras();
        carName = bundle.getString("carName");
        carSerialId = bundle.getString("id");
        photo = bundle.getString("photo");
        autoFavorite = initAttribute(carSerialId, carName, photo);
        favoriteStatus = AutoFavoriteDBHelper.checkAutoFavorite(autoFavorite);
        if(favoriteStatus){
            favourite.setImageResource(R.drawable.car_favorite_selected);
        }else {
            favourite.setImageResource(R.drawable.car_favorite_unselected);
        }

        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favouriteListener != null){
                    // Replaces the record built from the intent extras with one built from the
                    // loaded series info.
                    autoFavorite = favouriteListener.favourite();
                    // Adding or deleting is chosen from the last known state, and only an add
                    // sends an analytics event.
                    if(!favoriteStatus){
                        AutoFavoriteDBHelper.addAutoFavorite(autoFavorite);
                        favourite.setImageResource(R.drawable.car_favorite_selected);
                        Mofang.onEvent(CarSeriesTerminalMainActivity.this, "车系收藏统计", autoFavorite.getTittle());
                    }else{
                        AutoFavoriteDBHelper.deleteAutoFavorite(autoFavorite);
                        favourite.setImageResource(R.drawable.car_favorite_unselected);
                    }
                    // Re-reads the state instead of flipping the flag, so favoriteStatus matches
                    // the database after the write.
                    favoriteStatus = AutoFavoriteDBHelper.checkAutoFavorite(autoFavorite);
                }

            }
        });
        title.setText(carName);
        // Runs last, after the favourite setup, and starts the summary tab.
        initLayout();
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view;
            setTextViewBackground(textView);
            // The tag is the boxed int set in initLayout, for example 2 for the third tab.
            int position = (Integer) view.getTag();
            switch (position) {
                case 0:
                    setContainerView("summary", CarSeriesSummaryListActivity.class);
                    break;
                case 1:
                    setContainerView("article", CarSeriesArticleActivity.class);
                    break;
                case 2:
                    setContainerView("koubei", CarSeriesKouBeiActivity.class);
                    break;
                case 3:
                    setContainerView("image", CarSeriesPhotoActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the container, starts or resumes the child registered under activityId with the
     * series id, and places the child window's decor view in the container.
     */
    public void setContainerView(String activityId, Class<?> clz) {
        containerView.removeAllViews();
        containerIntent = new Intent(this, clz);
        containerView.setFocusable(true);
        containerView.requestFocusFromTouch();
        containerIntent.putExtra("carSerialId", carSerialId);
        // LocalActivityManager keys children by activityId, so each tab keeps its own name.
        Window window = localActivityManager.startActivity(activityId, containerIntent);
        View view = window.getDecorView();
        containerView.addView(view);
    }
}
