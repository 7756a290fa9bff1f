/*
 * Shows a product category's brands as an always-expanded list of two-column grids, with an
 * alphabet bar for jumping between groups. onCreate reads the category extras and calls initView,
 * which starts MyAsyncTask to fill indexs and brandMap from the brand-list JSON off the main
 * thread. onPostExecute then binds ExpandableAdapter and expands every group. indexs gives the
 * group order and brandMap gives each group's brands, so the two must be filled in step. Tapping a
 * brand opens ProductListViewActivity, and the banner button opens the machine selector.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Brand;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.common.utils.HttpUtils;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择品牌
 */
public class OnlineBrandCategoryActivity extends BaseActivity {
	/**
	 * Brands per group key. Each key also appears in indexs, which fixes the display order, since
	 * a HashMap keeps none.
	 */
	private Map<String, ArrayList<Brand>> brandMap = new HashMap<String, ArrayList<Brand>>();
	/**
	 * Group keys in display order: the recommended key first when there are recommended brands,
	 * then one key per section of the response. Positions in this list are the group positions
	 * used by both adapters and by positionListener.
	 */
	private ArrayList<String> indexs = new ArrayList<String>();

	private ExpandableListView brandListView;
	private OnlineBrandAlphabetListView alphabetListView;
	private ExpandableAdapter brandAdapter;
	private TextView app_tittle;
	private String name;
	private String alias;
	private String brand_id;
	private ProgressBar progressBar;
	private Button bannerButton;
	/**
	 * Set by the task when the recommended list is empty. Group 0 is then the first alphabetical
	 * section, which changes the headers in getGroupView and turns off logos in GridViewAdapter.
	 */
	private boolean noTuijian = false;

	private LayoutInflater layoutInflater;

	/** 是否是超极本 */
	private boolean isUltrabookCategory;
	/** 品牌Logo异步图片加载器 */
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();
	private FrameLayout app_banner_background;
	private boolean isFromVSActivity;
	/** 是否在VS右侧添加,是为true,否为false */
	private boolean isVSActivityRightAdd;

	/**
	 * Runs after onCreate has read the extras, because the button listener and the started task
	 * both use brand_id.
	 */
	private void initView() {
		bannerButton = (Button) findViewById(R.id.app_banner_right_button);
		bannerButton.setText("选机");
		app_tittle = (TextView) (findViewById(R.id.app_banner_title));
		app_tittle.setText("品牌列表");
		progressBar = (ProgressBar) findViewById(R.id.brand_progress);
		bannerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector's static selection map is emptied so that it opens with no earlier
				// choices.
				if (null != OnlineProductSelectMachineActivity.productSelectMap)
					OnlineProductSelectMachineActivity.productSelectMap.clear();
				Intent intent = new Intent(OnlineBrandCategoryActivity.this,
						OnlineProductSelectMachineActivity.class);
				intent.putExtra("productId", brand_id);
				intent.putExtra("category", alias);
				startActivity(intent);
			}
		});
		alphabetListView = (OnlineBrandAlphabetListView) this
				.findViewById(R.id.online_brand_list);
		brandListView = (ExpandableListView) findViewById(R.id.expandableListView);
		brandListView.setGroupIndicator(null);
		// The adapter is created here but is only attached to the list in onPostExecute, once
		// indexs and brandMap are filled.
		brandAdapter = new ExpandableAdapter();
		new MyAsyncTask().execute("");
		// Returning true consumes group taps, so the groups expanded in onPostExecute can never be
		// collapsed.
		brandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View view, int groupPosition, long id) {
						return true;
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_brand_category_activity);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The launching intent must carry extras, because each read below dereferences the bundle.
		Bundle extras = getIntent().getExtras();
		/* 品牌ID */
		brand_id = extras.getString("brand_id");
		/* 产品名称 */
		name = extras.getString("name");
		/* 品类 */
		alias = extras.getString("alias");
		/* 是否为超极本品类 */
		isUltrabookCategory = extras.getBoolean("isUltrabookCategory");
		isFromVSActivity = extras.getBoolean("isFromVSActivity");
		// isRightAdd is read only when coming from the VS screen; otherwise isVSActivityRightAdd
		// keeps its default false.
		if (isFromVSActivity)
			isVSActivityRightAdd = extras.getBoolean("isRightAdd");
		initView();

		/* 修改皮肤 */
		app_banner_background = (FrameLayout) this.findViewById(R.id.app_banner_background);
		// Skinning comes after initView because bannerButton is assigned there.
		SkinUtils.setSkin(this, app_banner_background, "app_banner_background.png");
		SkinUtils.setSkin(this, bannerButton, "app_button_background.png");
	}

	/**
	 * Maps an alphabet index string to its group position by a linear search of indexs. It returns
	 * -1 when indexs is empty or the string is absent. For example, with indexs [recommended key,
	 * "A", "B"], "B" gives 2.
	 */
	private OnlineBrandAlphabetListView.AlphabetPositionListener positionListener = new OnlineBrandAlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String indexStr) {
			if (indexs == null || indexs.size() == 0) {
				return -1;
			}

			int count = indexs.size();
			for (int i = 0; i < count; i++) {
				if (indexs.get(i).equals(indexStr)) {
					return i;
				}
			}

			return -1;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call in onResume.
		Mofang.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Only refreshes the fields from getIntent()'s extras; the brand data and the list are not
		// reloaded.
		Bundle extras = getIntent().getExtras();
		/* 品牌ID */
		brand_id = extras.getString("brand_id");
		/* 产品名称 */
		name = extras.getString("name");
		/* 品类 */
		alias = extras.getString("alias");
		/* 是否为超极本品类 */
		isUltrabookCategory = extras.getBoolean("isUltrabookCategory");
		isFromVSActivity = extras.getBoolean("isFromVSActivity");
		if (isFromVSActivity)
			isVSActivityRightAdd = extras.getBoolean("isRightAdd");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-品牌列表");
	}

	/**
	 * 加载品牌Logo图片
	 *
	 * @param imageUrl
	 * @param holder
	 */
	private void loadPhoto(String imageUrl, final ViewHolder holder) {
		// A bitmap returned at once is shown directly. A null result shows the placeholder, and
		// the callback sets the image once it arrives.
		Bitmap imageBitmap = asyncLoaderImage.loadBitmap(getClass(), imageUrl,
				new GalleryAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The view is looked up by its tag, which getView set to this URL. If the
						// recycled cell has since been retagged for another brand, the lookup
						// finds nothing and the late image is dropped instead of landing on the
						// wrong cell.
						ImageView imageView = (ImageView) holder.brandLogo
								.findViewWithTag(imageUrl);
						if (imageBitmap != null && imageView != null)
							imageView.setImageBitmap(imageBitmap);
					}
				});
		if (imageBitmap != null) {
			holder.brandLogo.setImageBitmap(imageBitmap);
		} else {
			holder.brandLogo
					.setImageResource(R.drawable.app_thumb_default_80_60);
		}
	}

	/**
	 * Each group has exactly one child: a grid holding all of that group's brands. Group and child
	 * ids are plain positions.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the group's whole brand list whatever childPosition is, since the single
			// child is the grid.
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.online_product_brand_list_grid, null);
			}
			MyGridView gridView = (MyGridView) convertView
					.findViewById(R.id.GridView_toolbar);
			// A new GridViewAdapter is set on every call, including recycled views, so the grid
			// always shows this groupPosition's brands.
			gridView.setAdapter(new GridViewAdapter(groupPosition));
			gridView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// groupPosition is captured as final so that each listener reads the brands of
					// its own group.
					String brandKey = indexs.get(groupPosition);
					ArrayList<Brand> brands = brandMap.get(brandKey);
					// position == brands.size() is the blank padding cell added for odd counts;
					// clicking it does nothing. For example, 5 brands give 6 cells, and cell 5 is
					// padding.
					if (position != brands.size()) {
						// 进入品牌下产品列表
						Intent intent = new Intent(
								OnlineBrandCategoryActivity.this,
								ProductListViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("alias", alias);
						bundle.putString("typeId", brand_id);
						bundle.putBoolean("isUltrabookCategory", isUltrabookCategory);
						// brandId goes straight onto the intent, while the other values travel in
						// the bundle added by putExtras below.
						intent.putExtra("brandId", brands.get(position).getId());
						bundle.putBoolean("isFromVSActivity", isFromVSActivity);
						bundle.putBoolean("isRightAdd", isVSActivityRightAdd);
						// 统计推荐品牌的点击量
						if (brands.get(position).isTuiJian())
							Mofang.onEvent(OnlineBrandCategoryActivity.this,	"推荐品牌的点击量", name);

						intent.putExtras(bundle);
						OnlineBrandCategoryActivity.this.startActivity(intent);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int titleNumber) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public int getGroupCount() {
			return indexs.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Builds a fresh TextView on every call and ignores convertView. With recommended
			// brands, group 0 reads "推荐品牌" and group 1 reads "所有品牌". Without them, only group 0
			// shows, reading "所有品牌". All other headers are GONE, and their letter appears inside
			// each grid cell instead.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(OnlineBrandCategoryActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			if (noTuijian) {
				if (groupPosition == 0) {
					textView.setText("所有品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else {
					textView.setText("");
					textView.setVisibility(View.GONE);
					textView.setTextSize(14);
					textView.setPadding(10, 5, 0, 0);
				}
			} else {
				if (groupPosition == 0) {
					textView.setText("推荐品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else if (groupPosition == 1) {
					textView.setText("所有品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else {
					textView.setText("");
					textView.setVisibility(View.GONE);
					textView.setTextSize(14);
					textView.setPadding(10, 5, 0, 0);
				}
			}
			textView.setTextColor(Color.rgb(101, 110, 125));
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class ViewHolder {
		private ImageView brandLogo;
		private RelativeLayout layoutView;
		private TextView brandName;
		private TextView brandIndex;
	}

	class GridViewAdapter extends BaseAdapter {
		/**
		 * Group position, which getView's own position parameter shadows, hence this.position
		 * there. size and isChange are set only by getCount.
		 */
		private int position;
		private int size;
		private boolean isChange = false;

		public GridViewAdapter(int position) {
			this.position = position;
		}

		@Override
		public int getCount() {
			// Pads odd counts to even so the two-column grid fills its last row. getView reads
			// size and isChange, so this must run first. For example, 5 brands give count 6 with
			// isChange true, and cell 5 is padding.
			int count = brandMap.get(indexs.get(position)).size();
			if (count % 2 != 0) {
				count += 1;
				isChange = true;
			}
			this.size = count;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.online_brand_gridview_item, null);
				holder.brandLogo = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.brandIndex = (TextView) convertView
						.findViewById(R.id.item_index);
				holder.layoutView = (RelativeLayout) convertView
						.findViewById(R.id.relative_layout_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The padding cell gets no brand bound; only its background is set below.
			if (!(position == size - 1 && isChange == true)) {
				Brand brand = brandMap.get(indexs.get(this.position)).get(position);
				// Recommended brands show a logo whose URL the task stored in the letter field.
				// Section brands show the group letter as text instead.
				if (this.position == 0 && noTuijian == false) { // 判断是首字母是否为推荐
					String imageUrl = brand.getLetter();
					if (imageUrl != null) {
						// The tag is set before loading so that the callback can find this view by
						// URL.
						holder.brandLogo.setTag(imageUrl);
						loadPhoto(imageUrl, holder);
					}
					holder.brandLogo.setVisibility(View.VISIBLE);
					holder.brandIndex.setVisibility(View.GONE);
				} else {
					holder.brandLogo.setVisibility(View.GONE);
					holder.brandIndex.setVisibility(View.VISIBLE);
				}

				holder.brandIndex.setText(indexs.get(this.position)); // 品牌首字母
				holder.brandName.setText(brand.getName());
			}

			// Picks a corner background from the cell count and position. Two cells get the
			// two-cell first and last shapes. Four cells get first, second, last-second and last.
			// Larger grids get those at 0, 1, size-2 and size-1, and center shapes elsewhere. For
			// example, size 6 gives 0 first, 1 second, 2 and 3 center, 4 last-second and 5 last.
			if (size == 2) {
				if (position == 0) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_two_first_item_corner);
				} else {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_two_last_item_corner);
				}
			} else if (size == 4) {
				if (position == 0) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_first_item_corner);
				} else if (position == 1) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_second_item_corner);
				} else if (position == 2) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_last_second_item_corner);
				} else {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_last_item_corner);
				}
			} else {
				if (position == 0) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_first_item_corner);
				} else if (position == 1) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_second_item_corner);
				} else if (position == size - 2) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_last_second_item_corner);
				} else if (position == size - 1) {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_last_item_corner);
				} else {
					holder.layoutView
							.setBackgroundResource(R.drawable.app_gridview_center_item_corner);
				}
			}
			return convertView;
		}
	}

	/**
	 * The returned status drives onPostExecute: "success", "json_error" for parse errors, or
	 * "net_error" for any other exception. The execute argument is unused.
	 */
	class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String status = "";
			// The category id from the extras is appended to the brand-list URL.
			String url = OnlineApiService.GET_PRODUCT_BRAND_LIST_URL + brand_id;
			try {
				java.io.File path = HttpUtils.downloadWithCache(url,
						1, 3600, false);
				// If "partition", "recommondBrands", "brands", "totalBrands" or "sections" is
				// missing, the chained calls dereference null. That NullPointerException lands in
				// the generic catch and is reported as net_error.
				JSONObject jsonObject = new JSONObject(HttpLoad.getJsonStrByFile(path));
				JSONObject partition = jsonObject.optJSONObject("partition");
				JSONObject recommondBrands = partition.optJSONObject("recommondBrands");
				JSONArray jsonArr = recommondBrands.optJSONArray("brands");
				String key = recommondBrands.optString("index");

				ArrayList<Brand> namelist = new ArrayList<Brand>();
				int length = jsonArr.length();
				JSONObject elm;
				for (int j = 0; j < length; j++) {
					elm = (JSONObject) jsonArr.get(j);
					String brand_id = elm.optString("id");
					String brand_logo_url = elm.optString("logo");
					String brand_name = elm.optString("name");

					Brand brand = new Brand();
					brand.setId(brand_id);
					brand.setLetter(brand_logo_url);// 推荐品牌的Letter字段存放Logo地址
					brand.setName(brand_name);
					brand.setTuiJian(true);
					namelist.add(brand);
				}
				// The recommended group is added only when it has brands. Otherwise noTuijian
				// shifts the header and logo logic.
				if (namelist.size() > 0) {
					indexs.add(key);
					brandMap.put(key, namelist);
				} else {
					noTuijian = true;
				}

				JSONObject totalBrands = partition.optJSONObject("totalBrands");
				JSONArray array = totalBrands.optJSONArray("sections");
				length = array.length();
				for (int i = 0; i < length; i++) {
					ArrayList<Brand> list = new ArrayList<Brand>();
					JSONObject obj = (JSONObject) array.get(i);
					JSONArray brandsArr = obj.optJSONArray("brands");
					String index = obj.optString("index");
					// Each section's key is added before its brands are parsed, keeping indexs in
					// response order.
					indexs.add(index);

					int size = brandsArr.length();
					for (int j = 0; j < size; j++) {
						elm = (JSONObject) brandsArr.get(j);
						String brand_id = elm.optString("id");
						String brand_letter = elm.optString("letter");
						String brand_name = elm.optString("name");

						Brand brand = new Brand();
						brand.setId(brand_id);
						brand.setLetter(brand_letter);
						brand.setName(brand_name);
						list.add(brand);
					}
					brandMap.put(index, list);
				}
				status = "success";
			} catch (JSONException e) {
				status = "json_error";
				e.printStackTrace();
			} catch (Exception e) {
				status = "net_error";
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(String message) {
			// Runs on the main thread, so the views and adapter can be updated here.
			progressBar.setVisibility(View.GONE);
			if (message.equals("success")) {
				// brandMap is empty only when there were no recommended brands and no sections.
				if (brandMap.isEmpty()) {
					if (isUltrabookCategory) {
						// Replaces the whole layout with the ultrabook error page. Its button
						// reports a request and opens the ultrabook web page.
						setContentView(R.layout.product_ultrabook_error);
						findViewById(R.id.product_see_ultrabook).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								new ProductUltrabookRequestCount(ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL).start();
								Intent intent = new Intent(OnlineBrandCategoryActivity.this, UltrabookWebViewActivity.class);
								startActivity(intent);
							}
						});
					} else {
						SimpleToast.show(OnlineBrandCategoryActivity.this, "没有品牌", Toast.LENGTH_SHORT);
					}
				} else {
					// The alphabet bar gets the list, adapter, listener and keys once the data
					// exists.
					alphabetListView.setAdapter(brandListView, brandAdapter,
							positionListener, indexs);
					brandAdapter.notifyDataSetChanged();
					// Every group is expanded here, since group taps cannot toggle them.
					for (int i = 0; i < indexs.size(); i++)
						brandListView.expandGroup(i);

					if (isUltrabookCategory) {
						new ProductUltrabookRequestCount(ProductUltrabookRequestCount.ULTRABOOK_CATEGORY_URL).start();
					}
				}

			} else if (message.equals("net_error") || message.equals("json_error")) {
				// Both failure statuses show the same message.
				SimpleToast.show(OnlineBrandCategoryActivity.this, "网络异常,数据下载失败",
						Toast.LENGTH_SHORT);
			}
			super.onPostExecute(message);
		}

	}
}
