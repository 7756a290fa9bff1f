/*
 * Holds one criterion, or one option of a criterion, in the product picker. It does not override
 * equals or hashCode, so as a HashMap key it matches only the very same object.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

/**
 * 选机条件或条件的一个选项
 */
public class ProductSelectAttribute {
	private String name;
	private String value;
	private String count;
	private String criId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCriId(String criId) {
		this.criId = criId;
	}
}
