/*
 * File helpers for a recursive delete, a buffered copy and reading a whole file as UTF-8 text.
 */
package cn.com.fentara.android.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		// listFiles is null for a plain file or a folder it can't read, so such a file goes
		// straight to delete; the results of delete are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void copyFile(File src, File dst) throws IOException {
		dst.getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			copy(in, dst);
		} finally {
			in.close();
		}
	}

	static void copy(InputStream in, File dst) throws IOException {
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	public static String readTextFile(File file) throws IOException {
		// Reads the whole file into memory at once; on Android, java.nio.file needs API level 26.
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
