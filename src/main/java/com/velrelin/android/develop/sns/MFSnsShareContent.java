/*
 * Carries one share's texts, image reference, title and link to the share screen. It is
 * Serializable so that MFSnsService can put it in an intent extra. Otherwise it only holds six
 * string fields with getters and setters.
 */
package com.velrelin.android.develop.sns;

import java.io.Serializable;

/**
 * 分享内容, handed to the share screen in the intent extra "content".
 */
public class MFSnsShareContent implements Serializable {
	/**
	 * Fixed so that the serialized form stays matched between writer and reader.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String hideContent;
	private String qqWeiboHideContent;
	private String image;
	private String title;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHideContent() {
		return hideContent;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public String getQqWeiboHideContent() {
		return qqWeiboHideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
