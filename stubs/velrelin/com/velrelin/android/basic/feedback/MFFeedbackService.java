package com.velrelin.android.basic.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the feedback service of the maker's SDK, which no registry serves: a small working
 * replacement that keeps the conversation on the device, in the SharedPreferences "mf_feedback".
 * There is no developer's server behind it, so update finds no new replies.
 */
public class MFFeedbackService {
	private static final String PREFERENCES = "mf_feedback";
	private static final String KEY = "conversation";

	public static void update(Activity activity, MFFeedbackReplyListener listener) {
		listener.onDetectedNothing();
	}

	public static void submit(Activity activity, MFFeedback feedback, MFFeedbackSubmitListener listener) {
		try {
			JSONArray conversation = read(activity);
			conversation.put(new JSONObject().put("feedback", feedback.getFeedback())
					.put("userType", feedback.getUserType()).put("timestamp", feedback.getTimestamp()));
			if (preferences(activity).edit().putString(KEY, conversation.toString()).commit()) {
				listener.onSubmitSucceeded(feedback);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onSubmitFailed();
	}

	/** The whole conversation, oldest first, in a list of its own. */
	public static List<MFFeedback> getLocalAllReply(Activity activity) {
		List<MFFeedback> list = new ArrayList<MFFeedback>();
		JSONArray conversation = read(activity);
		for (int i = 0; i < conversation.length(); i++) {
			JSONObject item = conversation.optJSONObject(i);
			MFFeedback feedback = new MFFeedback(item.optString("feedback"));
			feedback.setUserType(item.optInt("userType"));
			feedback.setTimestamp(item.optString("timestamp"));
			list.add(feedback);
		}
		return list;
	}

	private static JSONArray read(Context context) {
		try {
			return new JSONArray(preferences(context).getString(KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
