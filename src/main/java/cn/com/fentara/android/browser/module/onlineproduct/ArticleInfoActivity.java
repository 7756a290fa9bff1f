/*
 * Shows the article list for one product. onCreate builds the request URL from the
 * intf-product-article-info interface and the productId extra, then asks OnlineApiService to
 * download the JSON, which MyHandler receives. handleSuccess passes the JSON, the current artlInfo
 * and the itemInfos list to service.handleJson, adds the returned list's size to count and gives
 * the list to InfoAdapter. The adapter's row count is that running count. Tapping a row opens
 * InformationArticleActivity with the id of the item at that position. Mofang receives the pause
 * and resume events with a page label.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.fentara.android.browser.model.ArticleInfomation.ListItemInfo;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.InformationArticleActivity;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleInfoActivity extends BaseActivity {

    private static final String TAG = ArticleInfoActivity.class.getSimpleName();
    private Context context;
    /**
     * Static, so each new instance's initJSONUrl overwrites the URL seen by any other live
     * instance.
     */
    private static String jsonUrl;
    private InfoAdapter adapter;
    private int pageCount;
    /**
     * count is the adapter's row count. It grows by the list size of every successful response and
     * is never reset within an instance.
     */
    private int count;
    private int pageNo;
    private ArticleInfomation artlInfo;
    private MyBaseHandler mHandler;
    private static OnlineApiService service;
    private List<ListItemInfo> itemInfos = new ArrayList<ListItemInfo>();
    private LinearLayout footLayout;

    private ProgressBar progsBar;

    private ListView listview;

    /**
     * The starting intent must carry extras, since getExtras() is dereferenced directly. With base
     * string B and productId 42, the URL becomes B42. A null productId leaves the base as it is,
     * and a null base skips both steps.
     */
    private void initJSONUrl() {
        jsonUrl = Config.getInterface("intf-product-article-info");
        if (null != jsonUrl) {
            String productId = getIntent().getExtras().getString("productId");
            if (null != productId) {
                jsonUrl += productId;
            }
            Log.v(TAG, "jsonUrl = " + jsonUrl);
        }
    }

    private void setListViewOnItemClick(ListView listView) {

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from artlInfo's current list at the clicked position. A null id
                // still opens the article screen, only without the id extra.
                Intent intent = new Intent(context, InformationArticleActivity.class);
                String databaseId = artlInfo.getListItemInfo().get(position).getId();
                if (null != databaseId) {
                    intent.putExtra("id", databaseId);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // service is static, so it refers to the most recently created instance.
        context = this;
        service = OnlineApiService.getInstance(this);
        super.onCreate(bundle);
        setContentView(R.layout.online_product_information);
        initJSONUrl();

        listview = (ListView) findViewById(R.id.list);
        // 添加列表页脚
        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and added before setAdapter, which older
        // ListView versions require for footer rows. It starts hidden.
        View v = inflater.inflate(R.layout.information_list_footer, null);
        footLayout = (LinearLayout) v.findViewById(R.id.footer_layout);
        footLayout.setVisibility(View.GONE);
        listview.addFooterView(v);

        progsBar = (ProgressBar) findViewById(R.id.online_product_list_loadprogress);
        progsBar.setVisibility(View.VISIBLE);

        // mHandler must exist before the request is sent, because the service delivers the
        // download result to it.
        mHandler = new MyHandler(context, progsBar);
        service.downJSONAndSendHandlerMsg(jsonUrl, mHandler);

        adapter = new InfoAdapter();
        listview.setAdapter(adapter);
        setListViewOnItemClick(listview);
    }

    private class MyHandler extends MyBaseHandler {

        public MyHandler(Context context, ProgressBar progsBar) {
            super(context, progsBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void handleSuccess(Message msg) {
            // The JSON arrives wrapped in an OnlineApiService.MyJSONObject under the bundle key
            // jsonObject. A null inner object leaves the list and counters unchanged.
            JSONObject jsonObj = ((OnlineApiService.MyJSONObject) msg.getData().get("jsonObject")).getObj();
            if (null != jsonObj) {
                artlInfo = service.handleJson(jsonObj, artlInfo, itemInfos);
                count += artlInfo.getListItemInfo().size();
                Log.v(TAG, "size = " + count);
                // pageCount is parsed only while it is still 0, normally from the first response.
                // A non-numeric page count makes Integer.parseInt throw NumberFormatException.
                if (pageCount == 0) {
                    pageCount = Integer.parseInt(artlInfo.getPageCount());
                }

                // The adapter holds artlInfo's list, but the number of rows shown follows count,
                // so setTextView has to guard against positions past the end of the list.
                adapter.setBeans(artlInfo.getListItemInfo());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class InfoAdapter extends BaseAdapter {

        private List<ListItemInfo> infoBeans;

        public InfoAdapter() {
        }

        public InfoAdapter(List<ListItemInfo> infoBeans) {
            this.infoBeans = infoBeans;
        }

        @Override
        public int getCount() {
            // The row count comes from the activity's count field rather than from infoBeans, so
            // it is 0 until the first successful response.
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the ListItemInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag. New rows get a minimum
            // height of 60 pixels.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.information_layout,
                        null);
                convertView.setMinimumHeight(60);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setTextView(position);
            return convertView;
        }

        public void setBeans(List<ListItemInfo> infoBeans) {
            this.infoBeans = infoBeans;
        }

        private class ViewHolder {

            TextView title;

            public ViewHolder(View convertView) {
                title = (TextView) convertView.findViewById(R.id.text);
            }

            public void setTextView(int position) {
                // When position is past the end of infoBeans or the item is null, the title is not
                // set, so a recycled row keeps its earlier text.
                if (null != infoBeans && infoBeans.size() > position) {
                    ListItemInfo infoBean = infoBeans.get(position);
                    if (null != infoBean) {
                        title.setText(infoBean.getTitle());
                    }
                }
            }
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
        Mofang.onResume(this, "产品库-资讯列表");
    }
}
