/*
 * Runs a two-slot product comparison screen backed by the shared OnlineApiService store, which
 * holds chosen products as four parallel lists: product maps, ids, type ids and image urls.
 * onCreate fills the category lookup, binds the views and reads typeId, productName and isRightAdd
 * from the launching intent. Each onResume rereads the store and fills one or both slots. The
 * click listener opens a picker to add a product, removes a product through the cancel icons, or
 * opens the result screen once two ids are stored. onBackPressed, depending on Env.appID, either
 * returns to the detail screen and clears the store, or asks for confirmation before going to
 * MainTabFrameActivity.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.autoproduct.AutoApiService;
import cn.com.fentara.android.browser.module.autoproduct.CarBrandChoiceListActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.tabframe.MainTabFrameActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.Collects;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;
import java.util.Map;

public class ProductVsActivity extends BaseActivity {
    private FrameLayout leftAddLayout;
    private FrameLayout rightAddLayout;
    private ImageView leftImg;
    private ImageView rightImg;
    private ImageView leftCancle;
    private ImageView rightCancle;
    private TextView leftText;
    private TextView rightText;
    private Button button;
    private String brandId;
    private String alias;
    private String name;
    private String typeId;
    /**
     * Static, so it is shared by every instance: set true when an add slot is tapped, and set
     * false only in the appID 5 back path.
     */
    public static boolean isAddLayoutClick = false;
    /**
     * Set true only in the appID 5 back path; nothing in this class sets it back to false.
     */
    public static boolean isVsActivityBack = false;
    private OnlineApiService service;
    private GalleryAsyncImageLoader asyncImageLoader = null;
    private String leftProductImgUrl;
    private String rightProductImgUrl;
    /**
     * Read once in onCreate from the "isRightAdd" extra; when the store holds one product, it
     * decides which image view shows that product.
     */
    private boolean isRightAddBack;
    /**
     * Keyed by type id string and filled in onCreate; looked up with typeId to supply alias and
     * name extras to the picker and the detail screen.
     */
    private Map<String, ProductCategoryNameAndAlias> productCategoryInfos = Collects.newHashMap();
    private String productName;
    /**
     * Cached by onResume from the store; onBackPressed sends this id when fewer than two products
     * are stored.
     */
    private String leftProductId;
    /**
     * Only set by onResume when two products are stored, so it stays null until then.
     */
    private String rightProductId;

    /**
     * Immutable-in-practice pair of a display name and an alias for one category, filled only by
     * onCreate.
     */
    public static class ProductCategoryNameAndAlias {
        public ProductCategoryNameAndAlias(String catagoryName, String catagoryAlias) {
            this.categoryName = catagoryName;
            this.categoryAlias = catagoryAlias;
        }

        String categoryName;
        String categoryAlias;
    }

    private ClickListener listener = new ClickListener();

    /**
     * Restores a slot to its empty look: it hides the cancel icon on the side whose label id
     * matches, clears the label background and sets the placeholder text. Any other view gets only
     * the background and text reset.
     */
    private void defaultVsProduct(TextView view) {
        if (view.getId() == leftText.getId()) {
            leftCancle.setVisibility(View.GONE);
        } else if (view.getId() == rightText.getId()) {
            rightCancle.setVisibility(View.GONE);
        }
        view.setBackgroundResource(0);
        view.setText("选择对比产品");
    }

    /**
     * Index 0 means the left slot and 1 the right, matching the store's list order; the slot
     * becomes tappable again so a new product can be added.
     */
    private void deleteVSProduct(TextView view) {
        int index = 0;
        if (view.getId() == rightText.getId()) {
            this.rightAddLayout.setClickable(true);
            index = 1;
        } else if (view.getId() == leftText.getId()) {
            this.leftAddLayout.setClickable(true);
        }

        List<Map<String, String>> contrastProdutList = OnlineApiService.getInstance(ProductVsActivity.this).getContrastProducts();
        List<String> contrastProductIdList = service.getContrastProductId();
        List<String> typeIdsList = OnlineApiService.getInstance(ProductVsActivity.this).getTypeIds();
        List<String> productImgUrlsList = service.getProductImgUrls();
        // With no stored products, only the label is reset.
        if (contrastProdutList != null && !contrastProdutList.isEmpty() && contrastProdutList.size() > 0) {
            int num = contrastProdutList.size();
            // A single stored product is cleared from the store entirely, whichever side's cancel
            // was tapped.
            if (num == 1) {
                OnlineApiService.getInstance(ProductVsActivity.this).clearContrastProducts();
            } else if (num == 2) {
                // The same index is removed from all four lists so they stay aligned. For example,
                // with products A and B stored, tapping the right cancel removes index 1 from each
                // list, leaving A alone at index 0.
                if (index == 0) {
                    contrastProdutList.remove(index);
                    typeIdsList.remove(index);
                    productImgUrlsList.remove(index);
                    contrastProductIdList.remove(index);
                    leftCancle.setVisibility(View.GONE);
                } else if (index == 1) {

                    contrastProdutList.remove(index);
                    typeIdsList.remove(index);
                    productImgUrlsList.remove(index);
                    contrastProductIdList.remove(index);
                    rightCancle.setVisibility(View.GONE);

                }
            }
            defaultVsProduct(view);
        } else {
            defaultVsProduct(view);
        }
    }

    private void setViewClickListener(View view) {
        view.setOnClickListener(listener);
    }


    /**
     * Dispatches on the clicked view's id. After any branch, the confirm button's look is
     * rechecked against the stored id count.
     */
    private class ClickListener implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.left_add_layout
                    || id == R.id.right_add_layout) {
                ProductVsActivity.isAddLayoutClick = true;
                // When Env.appID is 5, it opens the brand category picker with typeId as brand_id,
                // adding alias and name only when typeId is in the map. isRightAdd marks the right
                // slot as the one being filled. CLEAR_TOP with SINGLE_TOP brings back an existing
                // picker instance instead of stacking a new one.
                if (Env.appID == 5) {
                    Intent intent = new Intent(ProductVsActivity.this, OnlineBrandCategoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("brand_id", typeId);//从typeId 中获取信息
                    if (productCategoryInfos.get(typeId) != null) {
                        intent.putExtra("alias", productCategoryInfos.get(typeId).categoryAlias);
                        intent.putExtra("name", productCategoryInfos.get(typeId).categoryName);
                    }
                    intent.putExtra("isFromVSActivity", true);
                    if (id == R.id.right_add_layout) {
                        intent.putExtra("isRightAdd", true);
                    }
                    ProductVsActivity.this.startActivity(intent);
                } else if (Env.appID == 6) {
                    // When Env.appID is 6, it flags AutoApiService as being in comparison mode
                    // before opening the car brand list.
                    AutoApiService.isContrast = true;
                    Intent intent = new Intent(ProductVsActivity.this, CarBrandChoiceListActivity.class);
                    ProductVsActivity.this.startActivity(intent);
                }
            } else if (id == R.id.product_vs_confirm) {
                //如果没对比的
                if (service.getContrastProductId().size() != 2) {
                    // Confirm needs exactly two stored ids; otherwise it shows a toast, reports a
                    // failed-compare event and returns before the button check below.
                    SimpleToast.show(getApplicationContext(), "请添加对比产品", Toast.LENGTH_SHORT);
                    Mofang.onEvent(ProductVsActivity.this,"确认对比按钮点击","不成功对比");
                    return;
                } else {
                    // Passes the first two stored ids as id1 and id2 to the result screen.
                    Intent intent = new Intent(ProductVsActivity.this, OnlineProductBrandVSResultActivity.class);
                    List<String> contrastProductId = OnlineApiService.getInstance(ProductVsActivity.this).getContrastProductId();
                    intent.putExtra("id1", contrastProductId.get(0));
                    intent.putExtra("id2", contrastProductId.get(1));
                    ProductVsActivity.this.startActivity(intent);
                    Mofang.onEvent(ProductVsActivity.this,"确认对比按钮点击","成功对比");
                }
            } else if (id == R.id.product_vs_left_cancle) {
                // deleteVSProduct then replaces this label text with its own placeholder through
                // defaultVsProduct.
                leftImg.setImageResource(R.drawable.product_vs_add);
                leftText.setText("请选择对比产品");
                deleteVSProduct(leftText);
            } else if (id == R.id.product_vs_right_cancle) {
                rightImg.setImageResource(R.drawable.product_vs_add);
                rightText.setText("请选择对比产品");
                deleteVSProduct(rightText);
            }

            // Only onResume sets the selected background, so after any click that leaves fewer or
            // more than two ids, the button goes back to the default background.
            List<String> contrastProId = service.getContrastProductId();
            if (contrastProId == null || contrastProId.size() != 2) {
                button.setBackgroundResource(R.drawable.product_vs_default);
            }
        }
    }

    /**
     * Shows a cached bitmap at once when the loader returns one, otherwise shows the imgId
     * placeholder until the callback fires. The callback applies a loaded bitmap only when its url
     * equals the requested one, and it shows the placeholder on a null bitmap.
     */
    public void loadPhoto(final String url, final ImageView imageView,
                          final int imgId) {
        final Bitmap bitmap = asyncImageLoader.loadBitmap(
                ProductVsActivity.class, url,
                new GalleryAsyncImageLoader.ImageCallback() {

                    public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                        if (imageBitmap == null) {
                            imageView.setImageResource(imgId);
                        } else if ((url.equals(imageUrl)) && imageBitmap != null) {
                            imageView.setImageBitmap(imageBitmap);
                        }
                    }
                });

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(imgId);
        }
    }

    /**
     * In the appID 5 path, super.onBackPressed runs first and the detail screen is then started
     * with CLEAR_TOP and SINGLE_TOP.
     */
    public void onBackPressed() {

        if (Env.appID == 5) {
            super.onBackPressed();
            isAddLayoutClick = false;
            isVsActivityBack = true;
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), OnlineProductDetailMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (typeId != null && productCategoryInfos.get(typeId) != null) {
                intent.putExtra("category", this.productCategoryInfos.get(typeId).categoryAlias);
            }
            intent.putExtra("productName", productName);
            String id, imgUrl;
            // With fewer than two ids, the left product is sent; otherwise the right one is. For
            // example, with A and B stored, B's id and image url go out.
            if (service.getContrastProductId().size() < 2) {
                id = leftProductId;
            } else {
                id = rightProductId;
            }

            if (service.getContrastProductId().size() < 2) {
                imgUrl = leftProductImgUrl;
            } else {
                imgUrl = rightProductImgUrl;
            }
            intent.putExtra("id", id);
            intent.putExtra("typeId", typeId);
            intent.putExtra("imgUrl", imgUrl);
            startActivity(intent);
            // The store is cleared only when service is already set; if it had to be fetched here,
            // nothing is cleared in this call.
            if (service == null) {
                service = OnlineApiService.getInstance(getApplicationContext());
            } else if (service.getContrastProducts() != null) {
                service.clearContrastProducts();
            }
        } else if (Env.appID == 6) {
            // Comparison mode is turned off at once, even if the user then cancels the dialog.
            AutoApiService.isContrast = false;
            if (service == null) {
                service = OnlineApiService.getInstance(getApplicationContext());
            }
            // The store is cleared only when the user confirms; cancel keeps it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("返回将结束对比流程，退回车型库首页。");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Starts the main tab screen with no intent flags, then empties the store.
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MainTabFrameActivity.class);
                    ProductVsActivity.this.startActivity(intent);
                    if (service.getContrastProducts() != null) {
                        service.clearContrastProducts();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service and the category map are ready before super.onCreate runs.
        service = OnlineApiService.getInstance(ProductVsActivity.this);
        productCategoryInfos.put("20937", new ProductCategoryNameAndAlias("手机", "mobile"));
        productCategoryInfos.put("20928", new ProductCategoryNameAndAlias("数码相机", "dc"));
        productCategoryInfos.put("20912", new ProductCategoryNameAndAlias("摄像机", "dv"));
        productCategoryInfos.put("25850", new ProductCategoryNameAndAlias("MP4", "mp4"));
        productCategoryInfos.put("95585", new ProductCategoryNameAndAlias("超极本", "ultrabook"));
        productCategoryInfos.put("20806", new ProductCategoryNameAndAlias("台式机", "pc"));
        productCategoryInfos.put("79849", new ProductCategoryNameAndAlias("平板电脑", "tabletpc"));
        productCategoryInfos.put("11111", new ProductCategoryNameAndAlias("DIY", "diy"));
        productCategoryInfos.put("20807", new ProductCategoryNameAndAlias("笔记本", "notebook"));
        productCategoryInfos.put("20990", new ProductCategoryNameAndAlias("耳机", "earphone"));
        productCategoryInfos.put("39957", new ProductCategoryNameAndAlias("液晶电视", "lcd_tv"));
        productCategoryInfos.put("20961", new ProductCategoryNameAndAlias("电子书", "ebook"));
        productCategoryInfos.put("42377", new ProductCategoryNameAndAlias("GPS", "car_gps"));
        productCategoryInfos.put("20812", new ProductCategoryNameAndAlias("CPU", "cpu"));
        productCategoryInfos.put("20813", new ProductCategoryNameAndAlias("内存", "memory"));
        productCategoryInfos.put("20814", new ProductCategoryNameAndAlias("硬盘", "harddisk"));
        productCategoryInfos.put("20811", new ProductCategoryNameAndAlias("主板", "mb"));
        productCategoryInfos.put("20817", new ProductCategoryNameAndAlias("显卡", "vga"));
        productCategoryInfos.put("20950", new ProductCategoryNameAndAlias("显示器", "lcd"));
        productCategoryInfos.put("20874", new ProductCategoryNameAndAlias("光存储", "writer"));
        productCategoryInfos.put("20872", new ProductCategoryNameAndAlias("机箱电源", "case"));
        productCategoryInfos.put("20873", new ProductCategoryNameAndAlias("键鼠", "keyboard"));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_vs_layout);
        FrameLayout titleLayout = (FrameLayout) findViewById(R.id.product_vs_banner_background);
        SkinUtils.setSkin(this, titleLayout, "app_banner_background.png");
        asyncImageLoader = new GalleryAsyncImageLoader();
        leftAddLayout = (FrameLayout) findViewById(R.id.left_add_layout);
        rightAddLayout = (FrameLayout) findViewById(R.id.right_add_layout);
        leftImg = (ImageView) findViewById(R.id.product_vs_left_img);
        rightImg = (ImageView) findViewById(R.id.product_vs_right_img);
        leftCancle = (ImageView) findViewById(R.id.product_vs_left_cancle);
        rightCancle = (ImageView) findViewById(R.id.product_vs_right_cancle);
        // Cancel icons stay hidden until onResume finds stored products.
        leftCancle.setVisibility(View.GONE);
        rightCancle.setVisibility(View.GONE);
        leftText = (TextView) findViewById(R.id.product_vs_left_text);
        rightText = (TextView) findViewById(R.id.product_vs_right_text);
        button = (Button) findViewById(R.id.product_vs_confirm);
        // One shared listener serves all five views and tells them apart by view id.
        setViewClickListener(leftAddLayout);
        setViewClickListener(rightAddLayout);
        setViewClickListener(button);
        setViewClickListener(leftCancle);
        setViewClickListener(rightCancle);
        // Expects extras to be present. typeId keys the category map, and productName goes back
        // to the detail screen.
        final Bundle bundle = this.getIntent().getExtras();
        typeId = bundle.getString("typeId");
        productName = bundle.getString("productName");
        // Bundle.getBoolean returns false when the key is absent, so the left slot is the default.
        isRightAddBack = bundle.getBoolean("isRightAdd");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rereads the store, so changes made by the picker screens show up here.
        if (service == null) {
            service = OnlineApiService.getInstance(getApplicationContext());
        }
        List<String> contrastProductId = service.getContrastProductId();
        List<Map<String, String>> contrastProducts = service.getContrastProducts();
        List<String> contrastProductImgUrls = service.getProductImgUrls();
        // A null id list counts as zero. With zero ids, or more than two, neither case runs and
        // the slots keep their current state.
        switch (contrastProductId != null ? contrastProductId.size() : 0) {
            case 1: {
                // The product's name is looked up in the index 0 map, keyed by that product's own
                // id.
                leftText.setText(contrastProducts.get(0).get(contrastProductId.get(0)));
                defaultVsProduct(rightText);
                // The text always goes to the left label. Only the image, and which add slot is
                // disabled, follow isRightAddBack; the other slot is put back to empty and open.
                if (!isRightAddBack) {
                    loadPhoto(contrastProductImgUrls.get(0), this.leftImg, R.drawable.app_thumb_default_80_60);
                    leftAddLayout.setClickable(false);
                    rightImg.setImageResource(R.drawable.product_vs_add);
                    rightAddLayout.setClickable(true);
                } else {
                    loadPhoto(contrastProductImgUrls.get(0), this.rightImg, R.drawable.app_thumb_default_80_60);
                    rightAddLayout.setClickable(false);
                    leftImg.setImageResource(R.drawable.product_vs_add);
                    leftAddLayout.setClickable(true);
                }
                // The left cancel icon is shown even when the image went to the right view.
                leftCancle.setVisibility(View.VISIBLE);
                // These values are kept for onBackPressed.
                leftProductImgUrl = contrastProductImgUrls.get(0);
                leftProductId = contrastProductId.get(0);
                break;
            }
            case 2: {
                // Both slots are filled from store indexes 0 and 1, both cancel icons are shown,
                // confirm gets the selected background, and both add slots are disabled until a
                // product is removed.
                String leftName = contrastProducts.get(0).get(contrastProductId.get(0));
                leftProductId = contrastProductId.get(0);
                rightProductId = contrastProductId.get(1);
                leftText.setText(leftName);
                String rightName = contrastProducts.get(1).get(contrastProductId.get(1));
                rightText.setText(rightName);
                leftProductImgUrl = contrastProductImgUrls.get(0);
                rightProductImgUrl = contrastProductImgUrls.get(1);
                loadPhoto(leftProductImgUrl, leftImg, R.drawable.app_thumb_default_80_60);
                loadPhoto(rightProductImgUrl, rightImg, R.drawable.app_thumb_default_80_60);
                leftCancle.setVisibility(View.VISIBLE);
                rightCancle.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.product_vs_selected);
                leftAddLayout.setClickable(false);
                rightAddLayout.setClickable(false);
                break;
            }
        }
        // Reports this page's resume to Mofang under its page label.
        Mofang.onResume(this, "产品库-对比页");
    }

}
