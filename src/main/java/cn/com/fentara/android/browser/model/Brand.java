/*
 * A plain bean whose fields are stored and returned as is, with no checks; unset strings read as
 * null and isTuiJian as false, so a brand counts as not recommended by default.
 */
package cn.com.fentara.android.browser.model;

/**
 * 品牌：推荐品牌的letter存放Logo地址
 */
public class Brand {
	private String id;
	private String letter;
	private String name;
	private boolean tuiJian;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTuiJian() {
		return tuiJian;
	}

	public void setTuiJian(boolean tuiJian) {
		this.tuiJian = tuiJian;
	}
}
