/*
 * Records which articles the user has read in each column, as (column_id, article_id) rows in a
 * small SQLite table. Each call opens a fresh helper on the application and closes the database
 * before it returns, so no connection is held between calls.
 */
package cn.com.fentara.android.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.fentara.android.browser.FentaraBrowser;

import java.util.ArrayList;
import java.util.List;

/** The articles the user has read, by column (channel) id. */
public class ArticleHisDBHelper extends SQLiteOpenHelper {
	private ArticleHisDBHelper(Context context) {
		super(context, "article_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE look_history (column_id TEXT, article_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static List<String> getLookArticlesByColumn(String columnId) {
		List<String> ids = new ArrayList<String>();
		// A writable database is opened even for this read; on first use the open also creates the
		// table through onCreate.
		SQLiteDatabase db = new ArticleHisDBHelper(FentaraBrowser.getInstance()).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT article_id FROM look_history WHERE column_id = ?",
				new String[] { columnId });
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}

	public static void insertLookHistory(String columnId, String articleId) {
		// The table has no unique key, so this read-then-insert check is what keeps a pair from
		// being stored twice.
		if (!getLookArticlesByColumn(columnId).contains(articleId)) {
			SQLiteDatabase db = new ArticleHisDBHelper(FentaraBrowser.getInstance()).getWritableDatabase();
			db.execSQL("INSERT INTO look_history (column_id, article_id) VALUES (?, ?)",
					new Object[] { columnId, articleId });
			db.close();
		}
	}
}
