package cn.com.fentara.android.browser.module.information;

import cn.com.fentara.android.common.utils.FileUtils;

import java.io.File;

public class HttpLoad {

	/** The text of a cached answer, or null when there is no file or it can't be read. */
	public static String getJsonStrByFile(File file) {
		if (file == null) {
			return null;
		}
		try {
			return FileUtils.readTextFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
