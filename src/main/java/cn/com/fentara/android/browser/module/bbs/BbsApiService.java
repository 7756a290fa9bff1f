/*
 * Fetches forum data through HttpUtils.downloadWithCache. The root forum JSON text is cached in
 * the single instance after the first success. Topic pages are fetched on each call with a
 * 600-second cache window and twenty topics to a page, then parsed into Topic objects. Failures
 * are printed and answered with null rather than thrown.
 */
package cn.com.fentara.android.browser.module.bbs;

import android.content.Context;

import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.model.Topic;
import cn.com.fentara.android.browser.module.information.HttpLoad;
import cn.com.fentara.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The forums of the content server. */
public class BbsApiService {
	private static BbsApiService instance;
	/**
	 * Stays null after a failed fetch, so the next call retries.
	 */
	private String rootForum;

	public static synchronized BbsApiService getInstance(Context context) {
		if (instance == null) {
			instance = new BbsApiService();
		}
		return instance;
	}

	/** The root forum list, fetched once and kept. */
	public String getRootForum() {
		if (rootForum == null) {
			try {
				rootForum = HttpLoad.getJsonStrByFile(
						HttpUtils.downloadWithCache(Config.getInterface("intf-bbs-root-forum"), 1, 3600, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootForum;
	}

	/** A page (from 1) of the forum's topics; null when it can't be had. */
	public List<Topic> getTopicList(String forumId, int pageNo) {
		try {
			// forumId is appended right after the interface URL; pageNo 2 asks for topics 21 to
			// 40.
			JSONArray array = new JSONObject(HttpLoad.getJsonStrByFile(HttpUtils.downloadWithCache(
					Config.getInterface("intf-bbs-topic-list") + forumId + "?pageNo=" + pageNo + "&pageSize=20",
					1, 600, false))).getJSONArray("topics");
			List<Topic> topics = new ArrayList<Topic>();
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on a non-object entry, which turns the whole page into
				// null; missing fields become empty strings or 0.
				JSONObject o = array.getJSONObject(i);
				Topic topic = new Topic();
				topic.setTopicId(o.optLong("topicId"));
				topic.setTitle(o.optString("title"));
				topic.setName(o.optString("name"));
				topic.setNickname(o.optString("nickname"));
				topic.setReplyCount(o.optLong("replyCount"));
				topic.setView(o.optLong("view"));
				topic.setCreateAt(o.optLong("createAt"));
				topic.setFlag(o.optString("flag"));
				topic.setUri(o.optString("uri"));
				topic.setUserId(o.optLong("userId"));
				topics.add(topic);
			}
			return topics;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
