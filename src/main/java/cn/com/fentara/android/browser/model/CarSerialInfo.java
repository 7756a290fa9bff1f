/*
 * Holds a series' details as getCarSerialInfo fills them from one JSON object. Strings are set
 * with optString, so a missing field reads as an empty string rather than null, and the two ints
 * read 0 when absent. bandId is filled from the JSON "brandId" field and serialGroupName from
 * "name". Once loaded, carModels is a non-null list, possibly empty.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/** A car series' facts and models. The spellings are those its readers use. */
public class CarSerialInfo {
	private String bbsId;
	private String serialGroupName;
	private String kind;
	private String priceRange;
	private String advantage;
	private String disadvatage;
	private String photo;
	/**
	 * Comes from the JSON count, not from the size of carModels, so the two can differ.
	 */
	private int modelTotal;
	private int bandId;
	private List<CarSerialModel> carModels;

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getSerialGroupName() {
		return serialGroupName;
	}

	public void setSerialGroupName(String serialGroupName) {
		this.serialGroupName = serialGroupName;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public String getDisadvatage() {
		return disadvatage;
	}

	public void setDisadvatage(String disadvatage) {
		this.disadvatage = disadvatage;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getModelTotal() {
		return modelTotal;
	}

	public void setModelTotal(int modelTotal) {
		this.modelTotal = modelTotal;
	}

	public int getBandId() {
		return bandId;
	}

	public void setBandId(int bandId) {
		this.bandId = bandId;
	}

	public List<CarSerialModel> getCarModels() {
		return carModels;
	}

	public void setCarModels(List<CarSerialModel> carModels) {
		this.carModels = carModels;
	}

}
