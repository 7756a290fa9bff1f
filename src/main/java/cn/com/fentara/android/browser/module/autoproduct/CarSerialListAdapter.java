/*
 * Backs an expandable list with one group per manufacturer and exactly one child per group; that
 * child is a grid of the manufacturer's series built by CarSerialGridViewAdapter. Group rows show
 * the index letter, the manufacturer name and a logo loaded through GalleryAsyncImageLoader, with
 * the logo tagged by URL so a late callback only lands on the row that requested it. Tapping a
 * grid cell starts CarSeriesTerminalMainActivity for that series. The photo size is computed once
 * from the screen width and shared with every grid.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarManufacturer;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.module.gallery.GalleryAsyncImageLoader;
import cn.com.fentara.android.browser.module.onlineproduct.MyGridView;

import java.util.List;

public class CarSerialListAdapter extends BaseExpandableListAdapter {

	private List<CarManufacturer> carManufacturers = null;
	private Activity activity;
	private int photoSize = 0;

	/**
	 * One loader per adapter instance, shared by all group rows.
	 */
	private GalleryAsyncImageLoader asyncLoaderImage = new GalleryAsyncImageLoader();
	private int resourceId = R.drawable.app_thumb_default_80_60;
	private DisplayMetrics dm;

	public CarSerialListAdapter(Activity activity,
			List<CarManufacturer> carManufacturers) {
		this.activity = activity;
		this.carManufacturers = carManufacturers;
		dm = new DisplayMetrics();
		// The screen width feeds the thumbnail side below, using integer division: on a
		// 720-pixel-wide screen, (720 - 32) / 3 = 229.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//计算缩略图大小
		photoSize = (dm.widthPixels - 32) / 3;
	}
	// 异步加载品牌图片
	private void loadPhoto(final String photoUrl, final ViewHolder viewHolder) {
		Bitmap bitmap = asyncLoaderImage.loadBitmap(activity.getClass(),
				photoUrl, new GalleryAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// As in the grid adapter, the lookup succeeds only while the logo still
						// carries this URL; otherwise the bitmap is discarded.
						ImageView imageView = (ImageView) viewHolder.getLogo()
								.findViewWithTag(imageUrl);
						if (bitmap != null && imageView != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			viewHolder.getLogo().setImageBitmap(bitmap);
		} else {
			viewHolder.getLogo().setImageResource(resourceId);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the manufacturer's whole series list, not a single series, since each group has
		// one child that holds them all.
		List<CarSerials> carSerials = null;
		if (carManufacturers != null && !carManufacturers.isEmpty()) {
			carSerials = carManufacturers.get(groupPosition).getCarSerials();
		}
		return carSerials;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// With one child per group, the group position alone identifies the child.
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {
		GridRowHolder holder = null;
		if (v == null) {
			holder = new GridRowHolder();
			v = LayoutInflater.from(activity).inflate(R.layout.car_serial_gridview,null);
			holder.gridView=(MyGridView) v.findViewById(R.id.car_seral_gridview);
			v.setTag(holder);
		} else {
			holder = (GridRowHolder) v.getTag();
		}
		// The listener is replaced on every call because a recycled grid may now show another
		// group. It captures this call's groupPosition, so the tapped position indexes the right
		// series list.
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(activity,CarSeriesTerminalMainActivity.class);
				String carName = carManufacturers.get(groupPosition).getCarSerials().get(position).getName();
				String serialId = carManufacturers.get(groupPosition).getCarSerials().get(position).getId();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("carName", carName);
				intent.putExtra("id", serialId);
				activity.startActivity(intent);
			}
		});

		List<CarSerials> carSerials = null;
		if (carManufacturers != null && !carManufacturers.isEmpty()) {
			carSerials = carManufacturers.get(groupPosition).getCarSerials();
			if (carSerials != null && !carSerials.isEmpty() && carSerials.size() > 0) {
				// The column width equals the square photo side that CarSerialGridViewAdapter
				// applies to each cell.
				holder.gridView.setColumnWidth(photoSize);
				holder.gridView.setAdapter(new CarSerialGridViewAdapter(activity, carSerials,photoSize));
			} else {
				// A recycled grid must not keep the previous manufacturer's series.
				holder.gridView.setAdapter(null);
			}
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group: the grid row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		CarManufacturer carManufacturer = null;
		if (carManufacturers != null && !carManufacturers.isEmpty()) {
			carManufacturer = carManufacturers.get(groupPosition);
		}
		return carManufacturer;
	}

	@Override
	public int getGroupCount() {
		return carManufacturers != null && !carManufacturers.isEmpty() ?
				carManufacturers.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.car_serial_list_manufacturer_item, null);
			viewHolder = new ViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		ImageView logoImage = viewHolder.getLogo();
		TextView words = viewHolder.getLetter();
		TextView name = viewHolder.getName();
		// The placeholder is set first, so a recycled row does not show the previous
		// manufacturer's logo while the new one loads.
		logoImage.setImageResource(resourceId);
		if (carManufacturers != null && !carManufacturers.isEmpty()
				&& carManufacturers.size() > 0) {
			CarManufacturer carManufacturer = carManufacturers
					.get(groupPosition);
			String photoUrl = carManufacturer.getLogo();
			String letter = carManufacturer.getLetter();
			String manufaturer = carManufacturer.getManufacturerName();
			logoImage.setTag(photoUrl);
			words.setText(letter);
			name.setText(manufaturer);
			loadPhoto(photoUrl, viewHolder);
		}

		return v;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids are positions, which change with the list contents.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GridRowHolder {
		public MyGridView gridView;
	}

	/**
	 * Looks up each view on the first getter call and caches it for later calls on the same row.
	 */
	class ViewHolder {
		View baseView;
		ImageView logo;
		TextView letter;
		TextView name;

		public ViewHolder(View v) {
			baseView = v;
		}

		public TextView getLetter() {
			if (letter == null) {
				letter = (TextView) baseView
						.findViewById(R.id.car_serial_manufacturer_letter);
			}
			return letter;
		}

		public ImageView getLogo() {
			if (logo == null) {
				logo = (ImageView) baseView
						.findViewById(R.id.car_serial_manufacturer_logo);
			}
			return logo;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView
						.findViewById(R.id.car_serial_manufacturer_name);
			}
			return name;
		}
	}

}
