/*
 * Shows the summary tab for one car series, which runs inside CarSeriesTerminalMainActivity.
 * onCreate reads the series id from the intent and starts a background thread that fetches the
 * series info through AutoApiService. The thread stores the result in shared fields and messages
 * the handler, which fills a list header (name, kind, price, pros, cons) and redraws the model
 * list. Once the info is shown, setSerialInfo hands a MyFavourite to the parent activity, so the
 * parent must be that terminal activity. The header buttons open the forum topic list or dial a
 * configured number, and each row's contrast button adds that model to the comparison list.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.AutoFavorite;
import cn.com.fentara.android.browser.model.CarSerialInfo;
import cn.com.fentara.android.browser.model.CarSerialModel;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.bbs.BbsTopicListActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.OnlineApiService;
import cn.com.fentara.android.browser.module.onlineproduct.ProductVsActivity;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.velrelin.android.basic.Mofang;

import java.util.List;

public class CarSeriesSummaryListActivity extends BaseActivity {
    private ImageView carSerialPhoto;
    private TextView carName;
    private TextView kind;
    private TextView priceRange;
    private ListViewAdapter adapter;
    private TextView advantage;
    private TextView disAdvantage;
    private TextView carNum;
    private TextView telNum;
    private LinearLayout telButton;
    private Button bbsButton;

    /**
     * Written by CarSerialInfoThread off the main thread, then read by the handler and the adapter
     * once the success message arrives.
     */
    private CarSerialInfo carSerialInfo = null;
    private List<CarSerialModel> carSerialModels = null;
    private ListView listView;
    private ProgressBar progressBar;
    private String carSerialId;
    private MyHander hander;
    private GalleryAsyncImageLoader imageLoader = new GalleryAsyncImageLoader();
    /**
     * Filled from the "ad-tel" config value in setSerialInfo; the phone button does nothing while
     * it is null or empty.
     */
    private String telNumber = null;
    private String serialPhoto;
    private String bbsId = null;
    private String brandId = null;
    private String[] carBrandIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_serial_summary_list_activity);
        listView = (ListView) findViewById(R.id.car_serials_summary_list);
        progressBar = (ProgressBar) findViewById(R.id.car_serials_summary_loadprogress);
        // Stays visible until handleSuccess hides it.
        progressBar.setVisibility(View.VISIBLE);
        hander = new MyHander(this, progressBar);
        // Must run before lines that use telButton or bbsButton, because this method assigns them;
        // listView must already be set because it adds the header to it.
        initListViewHeader();
        // The starting intent must carry extras; getExtras() returns null without them, and this
        // line would then throw.
        carSerialId = getIntent().getExtras().getString("carSerialId");
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        // The fetch runs off the main thread; the header and rows are filled only when its success
        // message reaches the handler.
        new CarSerialInfoThread().start();
        // Both header buttons stay hidden until the info loads: setSerialInfo shows the forum
        // button, and isShowTelButton decides whether the phone button appears.
        telButton.setVisibility(View.INVISIBLE);
        bbsButton.setVisibility(View.INVISIBLE);
        bbsButton.setOnClickListener(listener);
        telButton.setOnClickListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if (i > 0 && carSerialModels != null && !carSerialModels.isEmpty()) {
                    // Tapping the first model row gives i = 1, which maps to index 0 because the
                    // header takes position 0.
                    CarSerialModel model = carSerialModels.get(i - 1);
                    String carId = model.getId();
                    String carName = model.getTitle();
                    String photo = model.getPhtoto();
                    Intent intent = new Intent(CarSeriesSummaryListActivity.this, CarTypeActivity.class);
                    intent.putExtra("id", carId);
                    intent.putExtra("name", carName);
                    intent.putExtra("photo", photo);
                    startActivity(intent);
                }

            }
        });
    }

    private void initListViewHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.car_serial_summary_list_header, null);
        carSerialPhoto = (ImageView) view.findViewById(R.id.car_serial_summary_phtoto);
        carName = (TextView) view.findViewById(R.id.car_serial_summary_brand_name);
        kind = (TextView) view.findViewById(R.id.car_serial_summary_kind);
        priceRange = (TextView) view.findViewById(R.id.car_serial_summary_priceRange);
        bbsButton = (Button) view.findViewById(R.id.car_serial_summary_bbs_button);
        telNum = (TextView) view.findViewById(R.id.tel_num);
        telButton = (LinearLayout) view.findViewById(R.id.car_serial_summary_tel_button);
        advantage = (TextView) view.findViewById(R.id.car_serial_advantage_content);
        disAdvantage = (TextView) view.findViewById(R.id.car_serial_disadvantage_content);
        carNum = (TextView) view.findViewById(R.id.car_serials_num);
        // Added before onCreate calls setAdapter, an order that older ListView versions require
        // for header views.
        listView.addHeaderView(view);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons share this one listener, so the clicked view is identified by its id.
            if (view.getId() == bbsButton.getId()) {
                if (carSerialInfo != null) {
                    // Before the info loads bbsId stays null, and the click falls through to the
                    // toast.
                    bbsId = carSerialInfo.getBbsId();
                }
                // Only a positive numeric forum id opens the topic list. A null, empty, zero or
                // non-numeric id (such as "null") shows a toast instead.
                if (bbsId != null && bbsId.matches("\\d{1,18}") && Long.valueOf(bbsId).longValue() > 0) {
                    Intent intent = new Intent(CarSeriesSummaryListActivity.this, BbsTopicListActivity.class);
                    intent.putExtra("id", bbsId);
                    intent.putExtra("forumLogoUrl", serialPhoto);
                    startActivity(intent);
                } else {
                    SimpleToast.show(getApplicationContext(), "未找到对应论坛", Toast.LENGTH_SHORT);
                }
            } else if (view.getId() == telButton.getId()) {
                if (telNumber != null && !"".equals(telNumber)) {
                    // ACTION_CALL places the call directly instead of opening the dialer, so the
                    // app needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Shows the phone button only when brandId exactly equals an entry in the comma-separated
     * "ad-car-brand-id" config. For example, config "12,35" with brandId "35" shows it. With no
     * match the button keeps its current state, which onCreate set to invisible. Entries are not
     * trimmed, so " 35" would not match "35".
     */
    private void isShowTelButton(String brandId) {
        carBrandIds = Config.getAdId("ad-car-brand-id") == null ? null : Config.getAdId("ad-car-brand-id").split(",");
        if (carBrandIds != null) {
            if (brandId == null || "".equals(brandId)) {
                telButton.setVisibility(View.INVISIBLE);
            } else {
                if (carBrandIds != null) {
                    for (int i = 0; i < carBrandIds.length; i++) {
                        if (brandId.equals(carBrandIds[i])) {
                            telButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    telButton.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            telButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header from the loaded info. Null, empty or literal "null" strings are replaced by
     * placeholder text.
     */
    private void setSerialInfo(CarSerialInfo carSerialInfo) {
        if (carSerialInfo != null) {
            bbsButton.setVisibility(View.VISIBLE);
        }
        carName.setText(carSerialInfo.getSerialGroupName());
        kind.setText(carSerialInfo.getKind());
        String range = carSerialInfo.getPriceRange();
        if (range == null || "null".equals(range) || "".equals(range)) {
            range = "暂无数据";
        }
        priceRange.setText(range);
        String adv = carSerialInfo.getAdvantage();
        String disAdv = carSerialInfo.getDisadvatage();
        if (adv == null || "null".equals(adv) || "".equals(adv)) {
            adv = "暂无数据";
        }
        if (disAdv == null || "null".equals(disAdv) || "".equals(disAdv)) {
            disAdv = "暂无数据";
        }
        advantage.setText(adv);
        disAdvantage.setText(disAdv);
        // Shows the model total from the info, not the size of the loaded model list.
        carNum.setText("共有" + carSerialInfo.getModelTotal() + "个车型");

        // Publishes this series to the favourite button of the terminal activity that hosts this
        // tab. Until this runs, that button's clicks do nothing.
        ((CarSeriesTerminalMainActivity) getParent()).favouriteListener = new MyFavourite(carSerialId,
                carSerialInfo.getSerialGroupName(), carSerialInfo.getPhoto());

        // The number is shown in the header even when the phone button stays hidden.
        telNumber = Config.getAdId("ad-tel");
        telNum.setText(telNumber);
        // The int brand id becomes a string to compare with config entries, for example 35 becomes
        // "35".
        brandId = Integer.toString(carSerialInfo.getBandId());
        isShowTelButton(brandId);
    }

    /**
     * Sets carSerialModels before sending the success message, so the adapter sees the models when
     * the handler calls notifyDataSetChanged.
     */
    private class CarSerialInfoThread extends Thread {
        @Override
        public void run() {
            carSerialInfo = AutoApiService.getInstance(CarSeriesSummaryListActivity.this).
                    getCarSerialInfo(carSerialId, hander);
            // 291: load succeeded, 293: load failed
            if (carSerialInfo != null) {
                carSerialModels = carSerialInfo.getCarModels();
                hander.sendEmptyMessage(MyBaseHandler.DOWNLOAD_SUCCESS);
            } else {
                hander.sendEmptyMessage(MyBaseHandler.DOWNLOAD_DATA_EMPTY);
            }
        }

    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there and it may update
     * views.
     */
    private class MyHander extends MyBaseHandler {

        protected MyHander(Context context, ProgressBar progressBar) {
            super(context, progressBar);
        }

        @Override
        protected void handleSuccess(Message msg) {
            // Rows are redrawn from carSerialModels, which the thread set before sending the
            // message.
            adapter.notifyDataSetChanged();
            setSerialInfo(carSerialInfo);
            progressBar.setVisibility(View.GONE);
            serialPhoto = carSerialInfo.getPhoto();
            // The image can be set from two places: the bitmap returned here when it is non-null,
            // and the callback when it fires.
            Bitmap bitmap = imageLoader.loadBitmap(CarSeriesSummaryListActivity.class, serialPhoto, new GalleryAsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    carSerialPhoto.setImageBitmap(bitmap);
                }
            });
            if (bitmap != null) {
                carSerialPhoto.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * The rows come straight from carSerialModels. getItem and getItemId are not used, because row
     * clicks work from the list position.
     */
    private class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero before the load, so only the header shows.
            return carSerialModels == null ? 0 : carSerialModels.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled row views keep their child views in a ViewHolder tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(CarSeriesSummaryListActivity.this).inflate(R.layout.car_serial_summary_list_item, null);
                holder.title = (TextView) view.findViewById(R.id.car_serial_title);
                holder.status = (TextView) view.findViewById(R.id.car_serial_status);
                holder.quote = (TextView) view.findViewById(R.id.car_serial_quote);
                holder.contrastButton = (Button) view.findViewById(R.id.car_serial_contrast_button);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The static AutoApiService.isContrast flag is checked on every bind, so the button
            // follows the flag's current value.
            if (AutoApiService.isContrast) {
                holder.contrastButton.setVisibility(View.VISIBLE);
            } else {
                holder.contrastButton.setVisibility(View.GONE);
            }

            if (carSerialModels != null && !carSerialModels.isEmpty() && carSerialModels.size() > 0) {
                // A new listener is attached on each bind and captures this bind's final i, so a
                // recycled row acts on the model it now shows.
                holder.contrastButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnlineApiService apiService = OnlineApiService.getInstance(CarSeriesSummaryListActivity.this);
                        boolean isExist = false;
                        List<String> contrasModelIds = apiService.getContrastProductId();
                        int size = contrasModelIds.size();
                        // If the model id is already in the comparison list, it logs a duplicate
                        // event and does not add it again.
                        for (int m = 0; m < size; m++) {
                            if (contrasModelIds.get(m).equals(carSerialModels.get(i).getId())) {
                                isExist = true;
                                Mofang.onEvent(CarSeriesSummaryListActivity.this, "对比添加按钮点击", "重复添加");
                            }
                        }
                        if (!isExist) {
                            // The third argument is passed as an empty string.
                            apiService.addContrastProduct(carSerialModels.get(i).getId(), carSerialModels.get(i).getTitle(), "", carSerialModels.get(i).getPhtoto());
                            Mofang.onEvent(CarSeriesSummaryListActivity.this, "对比添加按钮点击", "添加");
                        }

                        // The comparison screen opens whether or not the model was newly added.
                        Intent intent = new Intent(CarSeriesSummaryListActivity.this, ProductVsActivity.class);
                        intent.putExtra("typeId", "-1");
                        intent.putExtra("productName", carSerialModels.get(i).getTitle());
                        startActivity(intent);
                    }
                });
                holder.title.setText(carSerialModels.get(i).getTitle());
                holder.status.setText(carSerialModels.get(i).getStatus());
                String price = carSerialModels.get(i).getPrice();
                // A price of "0" counts as missing, along with null, empty and "null".
                if (price == null || "0".equals(price) || "".equals(price) || "null".equals(price)) {
                    price = "暂无数据";
                }
                holder.quote.setText(price);
            }
            return view;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, so the contrast buttons match the current isContrast flag.
        adapter.notifyDataSetChanged();
        Mofang.onResume(this, "车系终端-概述");
    }

    class ViewHolder {
        TextView title;
        TextView status;
        TextView quote;
        Button contrastButton;
    }

    /**
     * Called by the terminal activity when its favourite button is clicked, to build the record to
     * store or remove.
     */
    static public interface FavouriteListener {
        public AutoFavorite favourite();
    }

    /**
     * Holds the id, name and photo as they were when the info loaded. Each favourite() call builds
     * a new type-2 AutoFavorite with the same fields that the terminal's initAttribute sets.
     */
    public class MyFavourite implements FavouriteListener {
        String serialId;
        String carName;
        String photo;

        public MyFavourite(String serialId, String carName, String photo) {
            this.serialId = serialId;
            this.carName = carName;
            this.photo = photo;
        }

        @Override
        public AutoFavorite favourite() {
            AutoFavorite autoFavorite = new AutoFavorite();
            autoFavorite.setId(serialId);
            autoFavorite.setTittle(carName);
            autoFavorite.setImageUrl(photo);
            autoFavorite.setType(2);
            return autoFavorite;
        }
    }
}
