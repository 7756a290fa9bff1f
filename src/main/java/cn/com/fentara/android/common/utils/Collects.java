/*
 * Returns new empty collections, inferring the type arguments from the target so that callers need
 * not repeat them.
 */
package cn.com.fentara.android.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Collects {

	public static <T> List<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
