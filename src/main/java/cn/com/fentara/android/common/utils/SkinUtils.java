/*
 * Replaces a view's background or image with the file named fileName from the app's private skin
 * folder. The view's own drawable stays when the file is absent or can't be decoded, since getSkin
 * then returns null.
 */
package cn.com.fentara.android.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/** Shows the skin files that the launcher unpacked into getDir("skin"), where there are any. */
public class SkinUtils {

	public static void setSkin(Context context, View view, String fileName) {
		Drawable drawable = getSkin(context, fileName);
		if (drawable != null) {
			// setBackgroundDrawable is the deprecated form of setBackground and works on every API
			// level.
			view.setBackgroundDrawable(drawable);
		}
	}

	public static void setSkin4Src(Context context, ImageView view, String fileName) {
		Drawable drawable = getSkin(context, fileName);
		if (drawable != null) {
			view.setImageDrawable(drawable);
		}
	}

	/** The title bar shows the app's name. */
	public static void setTitle(Context context, TextView title) {
		title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	private static Drawable getSkin(Context context, String fileName) {
		// getDir creates the folder when it is missing, named app_skin inside the app's data
		// directory.
		File file = new File(context.getDir("skin", Context.MODE_PRIVATE), fileName);
		return file.exists() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
	}
}
