package com.elletra.panpdolphins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * File helpers for the app's folders on the storage card.
 */
public class MyUtil {

	public static void createFolders(String strFolder) throws IOException {
		File f = new File(strFolder);
		// An existing folder passes; the IOException means the path could not be made a folder.
		if (!f.isDirectory() && !f.mkdirs()) {
			throw new IOException("cannot create " + strFolder);
		}
	}

	public static boolean fileExist(String strFile) {
		return new File(strFile).exists();
	}

	/**
	 * Reads the file as text from byte iStart on; a missing or unreadable file reads as "".
	 */
	public static String readFile(File f, int iStart) {
		if (!f.isFile()) {
			return "";
		}
		try (FileInputStream in = new FileInputStream(f)) {
			// iStart counts bytes, not characters, before the rest is decoded as UTF-8.
			in.skip(iStart);
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean delFile(String strFile) {
		return new File(strFile).delete();
	}

	/**
	 * Sorts by file name, so the gallery shows the images in a fixed order; null reads as none.
	 */
	public static File[] sortFiles(File[] files) {
		if (files == null) {
			return new File[0];
		}
		// Sorts in place, so the caller's own array is reordered and handed back.
		Arrays.sort(files);
		return files;
	}
}
