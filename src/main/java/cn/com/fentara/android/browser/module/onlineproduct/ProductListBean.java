/*
 * Holder for the fields of one product row; equality and hashing use id alone.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import java.util.List;

/**
 * 产品列表中的一个产品，同一id视为同一产品
 */
public class ProductListBean {
	private int id;
	private int hotNew;
	private String idxPic;
	private List<String> items;
	private String noPriceMsg;
	private double price;
	private String shortName;
	private String url;
	private boolean ultrabook;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHotNew() {
		return hotNew;
	}

	public void setHotNew(int hotNew) {
		this.hotNew = hotNew;
	}

	public String getIdxPic() {
		return idxPic;
	}

	public void setIdxPic(String idxPic) {
		this.idxPic = idxPic;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setNoPriceMsg(String noPriceMsg) {
		this.noPriceMsg = noPriceMsg;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUltrabook() {
		return ultrabook;
	}

	public void setUltrabook(boolean ultrabook) {
		this.ultrabook = ultrabook;
	}

	/**
	 * Only id is compared. Two beans with id 42 but different prices are equal, so a HashSet keeps
	 * one of them and List.contains or indexOf finds either.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ProductListBean && ((ProductListBean) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
