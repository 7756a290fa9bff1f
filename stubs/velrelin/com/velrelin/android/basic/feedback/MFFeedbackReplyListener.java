package com.velrelin.android.basic.feedback;

import java.util.List;

/** Stand-in for the feedback SDK's answer to MFFeedbackService.update. */
public interface MFFeedbackReplyListener {
	void onDetectedNewReplies(List<MFFeedback> feedbacks);

	void onDetectedNothing();
}
