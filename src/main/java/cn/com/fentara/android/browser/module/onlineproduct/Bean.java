/*
 * Row item that supplies the title a list shows.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

/**
 * 列表项：显示标题
 */
public interface Bean {
	String getTitle();
}
