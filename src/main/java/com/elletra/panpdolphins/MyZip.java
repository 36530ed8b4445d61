/*
 * Extracts the JPEG entries of a zip archive into an image folder and a thumbnail folder under a
 * save path, and reports progress through an Android Handler. zipCounter reads the archive once to
 * count every entry. unZipFileOnly uses that count as the denominator of its progress figure while
 * a second pass copies the bytes of each .jpg entry. The two folder names come from static strings
 * on WaitingActivity, and MyUtil creates both folders before any file is written.
 */
package com.elletra.panpdolphins;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyZip {
	private static final String TAG = "ZipUtil_data";
	private static final int BUFFER = 1048;

	/**
	 * Steps through every entry, including directories and non-JPEG files, and returns how many it
	 * saw. Any failure while opening or reading is printed and swallowed, so the result is the
	 * count reached before the error, or 0 if the file cannot be opened.
	 */
	public static int zipCounter(String zipFilepath) throws Exception {
		int iZipCounter = 0;

		InputStream mInputStream;
		ZipInputStream mZipInputStream = null;
		try {
			mInputStream = new FileInputStream(zipFilepath);
			mZipInputStream = new ZipInputStream(
					new BufferedInputStream(mInputStream));
			while (mZipInputStream.getNextEntry() != null)
				iZipCounter++;

		} catch (Exception e) { 

			e.printStackTrace();
			
		} finally {
			if (mZipInputStream != null) mZipInputStream.close();
		}
		return iZipCounter;
	}

	
	
	/**
	 * Unpacks only entries whose name ends in .jpg in any letter case, and rethrows any failure
	 * after closing the stream. strFormater is a MessageFormat pattern whose {0} receives the
	 * percentage.
	 */
	public static void unZipFileOnly(String saveFilepath,String zipFilepath, 
										String dirFilter, 
										final Handler handler, String strFormater)
			throws Exception {
		Log.i(TAG, "unZipFile saveFilepath = " + saveFilepath);
		Log.i(TAG, "unZipFile zipFilepath = " + zipFilepath);
		Log.i(TAG, "unZipFile dirFilter = " + dirFilter);
		int iCounterAll = zipCounter(zipFilepath);
		Log.i(TAG, "unZipFile iCounterAll = " + iCounterAll);

		// Destination paths are joined by plain string concatenation, with no separator added
		// between the parts.
		String  strImgFolderFull = saveFilepath + WaitingActivity.strIMGFolder;
		String  strThumbFolderFull = saveFilepath + WaitingActivity.strThumbFolder;
		
		MyUtil.createFolders(strImgFolderFull);
		MyUtil.createFolders(strThumbFolderFull);

		InputStream mInputStream;
		ZipInputStream mZipInputStream = null;
		try {

			mInputStream = new FileInputStream(zipFilepath);
			mZipInputStream = new ZipInputStream(
					new BufferedInputStream(mInputStream));

			int iCounter = 0;

			ZipEntry mZipEntry = null;
			while ((mZipEntry = mZipInputStream.getNextEntry()) != null) {
				String strFNameTmp = mZipEntry.getName();

				if (strFNameTmp.toUpperCase().endsWith(".JPG")) {

					// The percentage counts JPEG entries already handled against all entries, and
					// it is taken before the increment. For example, the third JPEG in a 4-entry
					// archive gives 2*100/4 = 50.
					int iPct = (int) ((iCounter * 100) / (float) iCounterAll);
					iCounter++;
					Log.i(TAG, "unZipFile iPct = " + iPct);
					Message msgMessage = new Message();
					// Maps the percentage into 50 plus half of it, so 50 percent becomes 75 and
					// values stay between 50 and 99.
					msgMessage.what = 50 + iPct / 2;
					String strMsg = MessageFormat.format(strFormater, iPct);
					Log.i(TAG, "unZipFile strMsg = " + strMsg);
					msgMessage.obj = strMsg;
					handler.sendMessage(msgMessage);

					byte data[] = new byte[BUFFER];

					// A directory whose name ends in .jpg still sends a progress message, but it
					// is skipped before any file is written.
					if (mZipEntry.isDirectory()) {
						continue;
					} else {

						// Keeps only the text after the last slash, so a/b/SM_x.jpg becomes
						// SM_x.jpg. Nested archive folders are flattened, and entries with the
						// same bare name overwrite each other.
						strFNameTmp = strFNameTmp.substring(strFNameTmp
								.lastIndexOf("/") + 1);
						String strDest = "" ;
						// thumbnails carry an "SM_" marker in their name
						if (strFNameTmp.toUpperCase().indexOf("SM_")>-1){
							strDest = strThumbFolderFull + strFNameTmp;
						}
						else
						{
							strDest = strImgFolderFull + strFNameTmp;
						}
						Log.i(TAG, "unZipFile entry.getName() = "
								+ mZipEntry.getName());
						Log.i(TAG, "unZipFile strDest = " + strDest);

						BufferedOutputStream dest = new BufferedOutputStream(
								new FileOutputStream(strDest));
						try {
							int count;
							// read returns -1 at the end of the current entry, not at the end of
							// the archive, so this loop copies exactly one entry's bytes.
							while ((count = mZipInputStream.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} finally {
							dest.close();
						}
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		} finally {
			if (mZipInputStream != null) mZipInputStream.close();
		}

	}

	

	/**
	 * Creates the parent directory, with any missing ancestors, if it is absent. It then returns a
	 * File for the child name inside it without creating the child.
	 */
	private static File getRealFileName(String saveFilepath,
			String absFileName) {
		File ret = new File(saveFilepath);// 使用给定的父目录路径创建文件.
		if (!ret.exists())
			ret.mkdirs();// 创建一个新目录

		File ret2 = new File(ret, absFileName);// 使用子目录创建文件.
		return ret2;
	}

 

	/**
	 * Returns what follows the first occurrence of strFilter plus one more character. For
	 * root/img/a.jpg with filter root, the cut starts at 0+4+1 and yields img/a.jpg. If the filter
	 * is absent, indexOf gives -1 and the cut starts at strFilter.length().
	 */
	private static String ripper(String absFileName, String strFilter) {

		String strTmp = absFileName;

		Log.i(TAG, "unZipFile ripper 1 = strTmp " + strTmp);
		strTmp = strTmp.substring(strTmp.indexOf(strFilter)
				+ strFilter.length() + 1);

		Log.i(TAG, "unZipFile rippe r2  = strTmp " + strTmp);
 
		return strTmp;
	}

}
