/*
 * One model row of a series, filled by getCarSerialInfo from a "carModels" entry. phtoto holds the
 * JSON "photo" field, and price and status stay strings as sent, so any numeric use must parse
 * them.
 */
package cn.com.fentara.android.browser.model;

/** A car model of a series. */
public class CarSerialModel {
	private String id;
	private String title;
	private String phtoto;
	private String status;
	private String price;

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

	public String getPhtoto() {
		return phtoto;
	}

	public void setPhtoto(String phtoto) {
		this.phtoto = phtoto;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
