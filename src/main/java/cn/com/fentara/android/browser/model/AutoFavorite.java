/*
 * A plain bean whose four fields are set and read as is, with no checks; unset strings are null
 * and type is 0, which matches neither saved kind.
 */
package cn.com.fentara.android.browser.model;

/** A saved car series (type 2) or car model (type 3). */
public class AutoFavorite {
	private String id;
	private String tittle;
	private String imageUrl;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
