/*
 * A plain bean of three strings, id, title and url, stored and returned unchanged; each reads null
 * until its setter runs.
 */
package cn.com.fentara.android.browser.model;

/** One article found by the article search. */
public class SearchResult {
	private String id;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
