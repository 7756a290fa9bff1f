/*
 * Stores the user's saved car series and models in SQLite, one row per id and type, with title,
 * image URL and save time. Every static method goes through db(), which keeps one shared helper
 * for the current application instance, so callers never open or close the database. Adding checks
 * for an existing row first, deleting removes every matching row, and listing returns the newest
 * first.
 */
package cn.com.fentara.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.model.AutoFavorite;

import java.util.ArrayList;
import java.util.List;

/** The saved car series and models, one row a id and type, in the app's database. */
public class AutoFavoriteDBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "auto_favorite";
	private static AutoFavoriteDBHelper helper;
	/**
	 * The application the helper was opened with; db() compares it by identity to tell whether the
	 * helper still belongs to the running application.
	 */
	private static Context context;

	private AutoFavoriteDBHelper(Context context) {
		super(context, "auto_favorite.db", null, 1);
	}

	/**
	 * Synchronized so that two callers at once don't build two helpers; the returned database is
	 * shared and callers don't close it.
	 */
	private static synchronized SQLiteDatabase db() {
		// A new application (a new process) opens its own database.
		if (helper == null || context != FentaraBrowser.getInstance()) {
			if (helper != null) {
				helper.close();
			}
			context = FentaraBrowser.getInstance();
			helper = new AutoFavoriteDBHelper(context);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, type INTEGER, title TEXT, image TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static boolean checkAutoFavorite(AutoFavorite favorite) {
		// The type is bound as a string; the INTEGER affinity of the column lets SQLite compare it
		// as a number.
		Cursor c = db().query(TABLE, null, "id=? AND type=?",
				new String[] { favorite.getId(), Integer.toString(favorite.getType()) }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public static void addAutoFavorite(AutoFavorite favorite) {
		if (!checkAutoFavorite(favorite)) {
			ContentValues values = new ContentValues();
			values.put("id", favorite.getId());
			values.put("type", favorite.getType());
			values.put("title", favorite.getTittle());
			values.put("image", favorite.getImageUrl());
			// The save time only orders getAutoFavorites; it is not read back into the model.
			values.put("time", System.currentTimeMillis());
			db().insert(TABLE, null, values);
		}
	}

	public static void deleteAutoFavorite(AutoFavorite favorite) {
		db().delete(TABLE, "id=? AND type=?", new String[] { favorite.getId(), Integer.toString(favorite.getType()) });
	}

	/** Everything saved, the latest first. */
	public static List<AutoFavorite> getAutoFavorites() {
		List<AutoFavorite> list = new ArrayList<AutoFavorite>();
		Cursor c = db().query(TABLE, null, null, null, null, null, "time DESC");
		while (c.moveToNext()) {
			AutoFavorite favorite = new AutoFavorite();
			favorite.setId(c.getString(c.getColumnIndex("id")));
			favorite.setType(c.getInt(c.getColumnIndex("type")));
			favorite.setTittle(c.getString(c.getColumnIndex("title")));
			favorite.setImageUrl(c.getString(c.getColumnIndex("image")));
			list.add(favorite);
		}
		c.close();
		return list;
	}
}
