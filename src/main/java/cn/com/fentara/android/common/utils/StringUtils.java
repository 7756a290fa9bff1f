package cn.com.fentara.android.common.utils;

public class StringUtils {

	/** Turns the "<br>" marks of a server text into line breaks. */
	public static String replaceBr(String text) {
		return text == null ? "" : text.replaceAll("(?i)<br\\s*/?>", "\n");
	}
}
