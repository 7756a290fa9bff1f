/*
 * Unpacks a zip archive entry by entry into a target folder. It creates the folders the entries
 * need and copies each file's bytes from the open archive stream.
 */
package cn.com.fentara.android.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/** Unpacks the zip file at zipPath into the folder destDir. */
	public static void unZipFolder(String zipPath, String destDir) throws IOException {
		// The stream is closed in the finally block even if reading an entry fails.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// A file entry can come before any entry for its folder, so the parent folders
					// are created here first.
					target.getParentFile().mkdirs();
					FileUtils.copy(in, target);
				}
			}
		} finally {
			in.close();
		}
	}
}
