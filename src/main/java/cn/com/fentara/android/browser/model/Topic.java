/*
 * Plain data holder for one topic: title, author id and nickname, reply and view counts, creation
 * time, topic id, URI, name and flag. Each field has a getter and a setter that store and return
 * the value with no checks.
 */
package cn.com.fentara.android.browser.model;

public class Topic {
	private String title;
	/**
	 * The long counts and ids read as 0 until set, and the String fields read as null.
	 */
	private long replyCount;
	private String uri;
	private long userId;
	private String nickname;
	private long view;
	/**
	 * No unit is fixed here; a setCreateAt value is returned unchanged by getCreateAt.
	 */
	private long createAt;
	private long topicId;
	private String name;
	private String flag;

	public long getCreateAt() {
		return createAt;
	}

	public String getFlag() {
		return flag;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public long getReplyCount() {
		return replyCount;
	}

	public String getTitle() {
		return title;
	}

	public long getTopicId() {
		return topicId;
	}

	public String getUri() {
		return uri;
	}

	public long getUserId() {
		return userId;
	}

	public long getView() {
		return view;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setReplyCount(long replyCount) {
		this.replyCount = replyCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setView(long view) {
		this.view = view;
	}
}
