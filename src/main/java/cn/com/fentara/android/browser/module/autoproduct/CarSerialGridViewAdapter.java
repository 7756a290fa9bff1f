/*
 * Shows one manufacturer's car series as a grid of square photos with names, one cell per series.
 * getView inflates or recycles a cell, resets it to the placeholder and spinner, tags the photo
 * view with the series photo URL and then calls loadCarPhoto. The asynchronous callback applies an
 * image only if the photo view still carries that URL, so a late result for a cell that now shows
 * another series is ignored.
 */
package cn.com.fentara.android.browser.module.autoproduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSerials;
import cn.com.fentara.android.browser.module.information.AsyncImageLoader;

import java.util.List;

public class CarSerialGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<CarSerials> carSerials = null;

	private int resourceId = R.drawable.app_thumb_default_80_60;
	/**
	 * Side length in pixels of each square photo, supplied by the caller and applied to every
	 * cell.
	 */
	int photoSize = 0;

	public CarSerialGridViewAdapter(Activity activity,
			List<CarSerials> carSerials, int photoSize) {
		this.context = activity;
		this.carSerials = carSerials;
		this.photoSize = photoSize;
	}

	// 异步加载车系图片
	private void loadCarPhoto(final String photoUrl, final GridViewHolder holder) {

		// A drawable that loadDrawable returns directly is shown at once; a null result leaves the
		// placeholder in place until the callback fires.
		AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
		Drawable drawable = imageLoader.loadDrawable(photoUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable drawable, String imageUrl) {
						// findViewWithTag on an ImageView can only match the view itself, so this
						// is null once the cell has been re-tagged with another series' URL, and
						// the stale image is dropped.
						ImageView imageView = (ImageView) holder.carPhoto
								.findViewWithTag(imageUrl);
						if (drawable != null && imageView != null) {
							imageView.setImageDrawable(drawable);
							holder.progressBar
									.setVisibility(View.INVISIBLE);
						} else if (imageView != null) {
							// If the load failed, the placeholder and spinner are shown.
							holder.carPhoto.setImageResource(resourceId);
							holder.progressBar
									.setVisibility(View.VISIBLE);
						}
					}
				});

		if (drawable != null) {
			holder.carPhoto.setImageDrawable(drawable);
			holder.progressBar.setVisibility(View.INVISIBLE);
		} else {
			holder.carPhoto.setImageResource(resourceId);
		}
	}

	@Override
	public int getCount() {
		return carSerials != null ? carSerials.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CarSerials element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		GridViewHolder viewHolder = null;
		if (v == null) {
			viewHolder = new GridViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.car_serial_gridview_item, null);
			viewHolder.carPhoto = (ImageView) v
					.findViewById(R.id.car_serial_gridview_item_image);
			viewHolder.carName = (TextView) v
					.findViewById(R.id.car_serial_gridview_item_name);
			viewHolder.progressBar = (ProgressBar) v
					.findViewById(R.id.car_serial_gridview_item_loadprogress);
			v.setTag(viewHolder);
		} else {
			viewHolder = (GridViewHolder) v.getTag();
		}
		// Size, image and spinner are reset on every call because a recycled cell still holds the
		// previous series' state.
		viewHolder.carPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.carPhoto.setLayoutParams(new FrameLayout.LayoutParams(photoSize,
				photoSize));
		viewHolder.carPhoto.setImageResource(resourceId);
		viewHolder.progressBar.setVisibility(View.VISIBLE);//进度条
		if (carSerials != null && !carSerials.isEmpty() && carSerials.size() > 0) {
			CarSerials carSerial = carSerials.get(position);
			String photoUrl = carSerial.getPhoto();
			String carserialName = carSerial.getName();
			// The tag must be set before loadCarPhoto, since the callback uses it to find the
			// cell.
			viewHolder.carPhoto.setTag(photoUrl);
			viewHolder.carName.setText(carserialName);
			loadCarPhoto(photoUrl, viewHolder);
		}
		return v;
	}

}
