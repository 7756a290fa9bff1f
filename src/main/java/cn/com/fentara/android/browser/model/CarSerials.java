/*
 * One series entry filled from a "carSerials" JSON item; id, name and photo arrive as strings,
 * empty rather than null when missing.
 */
package cn.com.fentara.android.browser.model;

/** A car series: id, name and photo. */
public class CarSerials {
	private String id;
	private String name;
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
