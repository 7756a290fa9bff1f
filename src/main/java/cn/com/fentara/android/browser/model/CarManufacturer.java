/*
 * Holds one maker as the series-list loader builds it from a "manufacturers" entry: letter, logo
 * and name strings plus its series. A loaded maker always has a non-null series list, possibly
 * empty; a bare instance has null.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/** A car maker of the series list, with its series. */
public class CarManufacturer {
	private String letter;
	private String logo;
	private String manufacturerName;
	private List<CarSerials> carSerials;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public List<CarSerials> getCarSerials() {
		return carSerials;
	}

	public void setCarSerials(List<CarSerials> carSerials) {
		this.carSerials = carSerials;
	}

}
