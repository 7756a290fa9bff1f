package com.velrelin.android.basic.feedback;

/** Stand-in for the feedback SDK's answer to MFFeedbackService.submit. */
public interface MFFeedbackSubmitListener {
	void onSubmitSucceeded(MFFeedback feedback);

	void onSubmitFailed();
}
