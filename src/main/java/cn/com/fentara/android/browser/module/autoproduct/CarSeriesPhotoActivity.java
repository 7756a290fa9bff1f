/*
 * Shows the photos of one car series, grouped by photo type, in an always-expanded list. onCreate
 * reads carSerialId from the intent, shows a progress bar and starts a worker thread that fetches
 * the groups through AutoApiService and then posts success or empty to the handler. On success the
 * handler builds ExpandableListAdapter over the shared carSerialPhotos list and expands every
 * group. Each group has a single child row holding a grid whose adapter loads thumbnails through
 * AsyncImageLoader. Tapping a thumbnail opens ProductImageGalleryActivity, and tapping a group's
 * button opens ImageListDisplayActivity.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSerialPhoto;
import cn.com.fentara.android.browser.model.Photo;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.ImageListDisplayActivity;
import cn.com.fentara.android.browser.module.onlineproduct.MyBaseHandler;
import cn.com.fentara.android.browser.module.onlineproduct.MyGridView;
import cn.com.fentara.android.browser.module.onlineproduct.ProductImageGalleryActivity;

import com.velrelin.android.basic.Mofang;

import java.util.List;

public class CarSeriesPhotoActivity extends BaseActivity {
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车系终端-图片");
	};

	private MyHander hander;
	private ExpandableListAdapter adapter = null;
	private List<CarSerialPhoto> carSerialPhotos = null;
	private ExpandableListView expandListView;
	private ProgressBar progressBar;
	private String carSerialId;

	/**
	 * Passed as the first argument to getCarSerialPhotos on every fetch.
	 */
	private int photoNum = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_serial_photo_list_activity);
		expandListView = (ExpandableListView) findViewById(R.id.car_serial_photo_listview);
		progressBar = (ProgressBar) findViewById(R.id.car_serial_photo_loadprogress);
		hander = new MyHander(this, progressBar);
		progressBar.setVisibility(View.VISIBLE);

		Bundle bundle = getIntent().getExtras();
		// Sent as "serialId" in every intent this screen launches, and also used for the fetch.
		carSerialId = bundle.getString("carSerialId");

		// Removing the indicator leaves no expand/collapse arrow, which fits with group clicks
		// being swallowed below.
		expandListView.setGroupIndicator(null);

		// Group headers are always expanded; swallow clicks so they cannot collapse
		expandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

		// The fetch runs off the UI thread, and its result reaches the views only through hander.
		new CarSerialPhotoListThread().start();
	}

	private class CarSerialPhotoListThread extends Thread {
		public void run() {
			// Writes the activity's field from the worker thread; handleSuccess reads it only
			// after the success message, so sending the message is the handoff.
			carSerialPhotos = AutoApiService.getInstance(
					CarSeriesPhotoActivity.this).getCarSerialPhotos(photoNum,
					carSerialId, hander);
			// Both null and an empty list map to DOWNLOAD_DATA_EMPTY, so the adapter is only ever
			// built with at least one group.
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				hander.sendEmptyMessage(MyBaseHandler.DOWNLOAD_SUCCESS);
			} else {
				hander.sendEmptyMessage(MyBaseHandler.DOWNLOAD_DATA_EMPTY);
			}
		}
	}

	/*
	 * 添加数据到 listview
	 */
	private class MyHander extends MyBaseHandler {
		public MyHander(Context context, ProgressBar bar) {
			super(context, bar);
		}

		/**
		 * Every group is expanded so its grid is visible; for example, 3 photo types expand groups
		 * 0, 1 and 2.
		 */
		protected void handleSuccess(Message msg) {
			progressBar.setVisibility(View.GONE);
			adapter = new ExpandableListAdapter(CarSeriesPhotoActivity.this,
					carSerialPhotos);
			expandListView.setAdapter(adapter);
			for (int i = 0; i < carSerialPhotos.size(); i++) {
				expandListView.expandGroup(i);
			}
		}
	}

	/**
	 * Each group is one CarSerialPhoto, and it has exactly one child, a grid of that group's
	 * photos.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Activity activity;
		private List<CarSerialPhoto> carSerialPhotos = null;
		private DisplayMetrics dm;
		private int resourceId = R.drawable.app_thumb_default_80_60;
		private int photoSize = 0;

		public ExpandableListAdapter(Activity activity,
				List<CarSerialPhoto> carSerialPhotos) {
			super();
			this.activity = activity;
			this.carSerialPhotos = carSerialPhotos;
			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Three square cells per row after a 16px margin on each side; for a 720px-wide
			// screen, (720 - 32) / 3 = 229px after integer division.
			photoSize = (dm.widthPixels - 16 * 2) / 3;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				// Returns the whole photo list whatever childPosition is, because each group has
				// only one child.
				return carSerialPhotos.get(groupPosition).getPhotos();
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Unique only because each group has a single child.
			return groupPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, final ViewGroup parent) {
			GridRowHolder holder;
			if (convertView == null) {
				holder = new GridRowHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.car_serial_gridview, null);
				holder.gridView = (MyGridView) convertView
						.findViewById(R.id.car_seral_gridview);
				convertView.setTag(holder);
			} else {
				holder = (GridRowHolder) convertView.getTag();
			}
			// Set again on every bind so the captured groupPosition matches this row; a recycled
			// grid would otherwise open the type of the group it was first bound to.
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int i, long id) {
							Intent intent = new Intent(activity,
									ProductImageGalleryActivity.class);
							intent.putExtra("typeId", String
									.valueOf(carSerialPhotos
											.get(groupPosition).getTypeId()));
							intent.putExtra("serialId", carSerialId);
							// i is the tapped cell's position within this group's grid.
							intent.putExtra("index", i);
							intent.putExtra("tag", true);
							activity.startActivity(intent);
						}
					});
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				List<Photo> photoList = carSerialPhotos.get(groupPosition)
						.getPhotos();
				if (photoList != null && !photoList.isEmpty()
						&& photoList.size() > 0) {
					holder.gridView.setColumnWidth(photoSize);
					holder.gridView.setAdapter(new CarSerialPhotoGridViewAdapter(
							activity, photoList, photoSize));
				} else {
					// Clears a recycled grid so that a group with no photos does not show another
					// group's thumbnails.
					holder.gridView.setAdapter(null);
				}
			}
			return convertView;
		}

		class GridRowHolder {
			MyGridView gridView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group's single child holds its entire photo grid.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				return carSerialPhotos.get(groupPosition);
			}
			return null;
		}

		@Override
		public int getGroupCount() {
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()) {
				return carSerialPhotos.size();
			}
			return 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.car_serial_photo_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TextView name = holder.getName();
			final Button button = holder.getButton();
			if (carSerialPhotos != null && !carSerialPhotos.isEmpty()
					&& carSerialPhotos.size() > 0) {
				// The name and typeId are captured as finals for the click listener, so each
				// header's button opens its own type.
				final CarSerialPhoto serialPhoto = carSerialPhotos
						.get(groupPosition);

				final String carSerialName = serialPhoto.getName();
				name.setText(carSerialName);
				final int typeId = serialPhoto.getTypeId();

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CarSeriesPhotoActivity.this,
								ImageListDisplayActivity.class);
						intent.putExtra("typeId", String.valueOf(typeId));
						intent.putExtra("serialId", carSerialId);
						intent.putExtra("typeName", carSerialName);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Looks up each child view on its first getter call and caches it for later binds of the
		 * same header.
		 */
		class ViewHolder {
			View baseView;
			TextView name;
			Button button;

			public ViewHolder(View baseView) {
				this.baseView = baseView;
			}

			public Button getButton() {
				if (button == null) {
					button = (Button) baseView
							.findViewById(R.id.car_serial_photo_more);
				}
				return button;
			}

			public TextView getName() {
				if (name == null) {
					name = (TextView) baseView
							.findViewById(R.id.car_serial_photo_name);
				}
				return name;
			}

		}
	}

	/**
	 * Cell holder shared by the grid adapter and the image callback, which updates the same
	 * ImageView and spinner.
	 */
	class GridViewHolder {
		ImageView carPhoto;
		ProgressBar progressBar;
	}

	public class CarSerialPhotoGridViewAdapter extends BaseAdapter {
		private Context context;
		private List<Photo> photoList = null;
		private int resourceId = R.drawable.app_thumb_default_80_60;
		int photoSize = 0;

		public CarSerialPhotoGridViewAdapter(Activity context,
				List<Photo> photoList, int photoSize) {
			super();
			this.context = context;
			this.photoList = photoList;
			this.photoSize = photoSize;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of a failure.
			return photoList != null ? photoList.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GridViewHolder holder;

			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.car_serial_photo_gridview_item, null);
				holder.carPhoto = (ImageView) convertView
						.findViewById(R.id.car_serial_photo_gridview_item);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.car_serial_photo_item_loadprogress);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Size, placeholder and spinner are reset on every bind so a recycled cell never shows
			// the previous photo while the new one loads.
			holder.carPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.carPhoto
					.setLayoutParams(new FrameLayout.LayoutParams(photoSize, photoSize));
			holder.carPhoto.setImageResource(resourceId);
			holder.progressBar.setVisibility(View.VISIBLE);
			if (photoList != null && !photoList.isEmpty()
					&& photoList.size() > 0) {
				String smallPhoto = photoList.get(position).getSmallPhoto();
				// The tag lets the load callback check that this cell still shows the same URL.
				holder.carPhoto.setTag(smallPhoto);
				loadCarPhoto(smallPhoto, holder);
			}
			return convertView;
		}

		/**
		 * A drawable returned directly by loadDrawable is shown at once; otherwise the placeholder
		 * stays until the callback supplies an image.
		 */
		private void loadCarPhoto(String url, final GridViewHolder holder) {
			Drawable drawable = AsyncImageLoader.getInstance().loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// The ImageView has no children, so findViewWithTag returns the view
							// itself only if its tag still equals imageUrl; a cell re-bound to
							// another URL yields null and is left alone.
							ImageView imageView = (ImageView) holder.carPhoto
									.findViewWithTag(imageUrl);
							if (imageDrawable != null && imageView != null) {
								imageView.setImageDrawable(imageDrawable);
								holder.progressBar.setVisibility(View.INVISIBLE);
							} else if (imageView != null) {
								holder.carPhoto.setImageResource(resourceId);
								holder.progressBar.setVisibility(View.VISIBLE);
							}
						}

					});
			// A drawable returned directly needs no callback, so the spinner is hidden here.
			if (drawable != null) {
				holder.carPhoto.setImageDrawable(drawable);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				holder.carPhoto.setImageResource(resourceId);
			}
		}
	}
}
