package com.velrelin.android.basic.notification;

import android.content.Context;

/**
 * Stand-in for the preference helper of the maker's push SDK, which no registry serves:
 * a small working replacement over SharedPreferences.
 */
public class PreferencesUtils {

	public static String getPreference(Context context, String file, String key, String defaultValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setPreferences(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
