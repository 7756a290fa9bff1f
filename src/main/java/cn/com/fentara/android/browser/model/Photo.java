package cn.com.fentara.android.browser.model;

/** A photo of a car series. */
public class Photo {
	private String smallPhoto;

	public String getSmallPhoto() {
		return smallPhoto;
	}

	public void setSmallPhoto(String smallPhoto) {
		this.smallPhoto = smallPhoto;
	}

}
