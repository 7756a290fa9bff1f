package com.velrelin.android.basic.feedback;

/**
 * Stand-in for one message of the maker's feedback SDK, which no registry serves:
 * the text, who wrote it (0 the user, 1 the developer) and when, in whole seconds.
 */
public class MFFeedback {
	private String feedback;
	private int userType;
	private String timestamp;

	public MFFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedback() {
		return feedback;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
