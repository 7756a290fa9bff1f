package cn.com.fentara.android.browser.module.information;

import cn.com.fentara.android.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoad {

	/** One article or focus item of an article list. */
	public static class ItemInfor {
		private String id;
		private int type;
		private String title;
		private String url;
		private String image;
		private String pubDate;
		private int cmtCount;
		private String tags;
		private String counter;
		private String viewCounter;
		private String clickCounter;

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getImage() {
			return image;
		}

		public String getPubDate() {
			return pubDate;
		}

		public int getCmtCount() {
			return cmtCount;
		}

		public String getTags() {
			return tags;
		}

		public String getCounter() {
			return counter;
		}

		public String getViewCounter() {
			return viewCounter;
		}

		public String getClickCounter() {
			return clickCounter;
		}
	}

	public static InputStream getInputStreamByUrl(String url) {
		try {
			return new URL(url).openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The text of a cached answer, or null when there is no file or it can't be read. */
	public static String getJsonStrByFile(File file) {
		if (file == null) {
			return null;
		}
		try {
			return FileUtils.readTextFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The lists "articleList" and "focus" of an article-list answer, those that it has. */
	public static Map<String, List<ItemInfor>> getItemInforMap(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Map<String, List<ItemInfor>> map = new HashMap<String, List<ItemInfor>>();
		for (String key : new String[] { "articleList", "focus" }) {
			JSONArray array = object.optJSONArray(key);
			if (array == null) {
				continue;
			}
			List<ItemInfor> list = new ArrayList<ItemInfor>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ItemInfor item = new ItemInfor();
				item.id = o.optString("id");
				item.type = o.optInt("type");
				item.title = o.optString("title");
				item.url = o.optString("url");
				item.image = o.optString("image");
				item.pubDate = o.optString("pubDate");
				item.cmtCount = o.optInt("commentNum");
				item.tags = o.optString("tags");
				item.counter = o.optString("counter", null);
				item.viewCounter = o.optString("viewCounter", null);
				item.clickCounter = o.optString("clickCounter", null);
				list.add(item);
			}
			map.put(key, list);
		}
		return map;
	}
}
