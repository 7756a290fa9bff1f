package cn.com.fentara.android.browser.model;

import java.util.List;

/** One photo type of a car series, with its first photos. */
public class CarSerialPhoto {
	private String name;
	private int typeId;
	private List<Photo> photos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

}
