package com.elletra.panpdolphins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the downloads: folders, renames and joining the parts of a ranged download.
 */
public class FileUtil {

	/**
	 * Creates the folder if it is missing; an empty path names no folder and is left alone.
	 */
	public static void folderExistOrCreate(String strFolder) {
		if (strFolder == null || strFolder.length() == 0) {
			return;
		}
		File f = new File(strFolder);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Returns false when the rename fails, as File.renameTo does; nothing is copied in its place.
	 */
	public static boolean fileRename(String strFrom, String strTo) {
		return new File(strFrom).renameTo(new File(strTo));
	}

	/**
	 * Joins the parts in their order into strDesFile, then deletes the parts.
	 */
	public static void Filecombine(File[] parts, String strDesFile) {
		try (OutputStream out = new FileOutputStream(strDesFile)) {
			byte[] buffer = new byte[8192];
			for (File part : parts) {
				try (InputStream in = new FileInputStream(part)) {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Reached only when every part was written; on an IOException the parts are kept and
		// strDesFile may hold a partial join.
		for (File part : parts) {
			part.delete();
		}
	}
}
