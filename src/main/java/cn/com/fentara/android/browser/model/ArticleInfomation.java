/*
 * Holds one page of a product's related articles: paging figures kept as strings, plus a list of
 * items with channel, id, image and title. Most paging and item fields have only setters;
 * getPageCount, getListItemInfo and the item's getId and getTitle are the only read paths.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * 产品相关资讯列表
 */
public class ArticleInfomation {
	private String total;
	private String pageCount;
	private String pageNo;
	private String pageSize;
	private String productId;
	/**
	 * Null until setListItemInfo is called, so readers must check it before iterating.
	 */
	private List<ListItemInfo> listItemInfo;

	public static class ListItemInfo {
		private String channel;
		private String id;
		private String image;
		private String title;

		public void setChannel(String channel) {
			this.channel = channel;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public List<ListItemInfo> getListItemInfo() {
		return listItemInfo;
	}

	public void setListItemInfo(List<ListItemInfo> listItemInfo) {
		this.listItemInfo = listItemInfo;
	}
}
