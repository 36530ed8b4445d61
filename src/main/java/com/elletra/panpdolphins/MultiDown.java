/*
 * Downloads one URL as several byte ranges at once, each handled by a Down thread writing its own
 * ".x" temp file, then joins the parts into the destination file. The constructor calls
 * initDownload, which reads the content length and plans ranges; an existing temp file moves its
 * range start forward so the part resumes. run starts the parts and every 500 ms sums their byte
 * counts to update percent and speed. When the sum equals the total size it interrupts the parts,
 * combines the temp files and sets the percent to 100. stopRun sets a flag; on the next poll each
 * part receives it and the loop exits.
 */
package com.elletra.panpdolphins;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class MultiDown extends Thread {

	private static final String TAG = "MultiDownloadNew";
	private Vector<Down> currentDownloadVector;
	private volatile boolean stop = false;
	private long downloadtotal;
	/**
	 * Default part count, used by the constructors that take no count.
	 */
	private int idownloadcnt = 5;
	private String strWebURL = "";
	private String strDesFile = "";
	private long fileTotalSize = 0;
	private long currentDownloadCnt = 0;
	private long lastDownloadCnt = 0;
	private int percntInt = 0;
	private long[] downloadFileSize = null;
	private String strSpeed = "";
	private String strTmpDir = "";
	private File[] fList;

	/** 使用几个线程的构造函数 */
	public MultiDown(int downloadint, String strWebURL, String strDesFile, String strTmpDir) {
		this.idownloadcnt = downloadint;
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;

		downloadFileSize = new long[idownloadcnt];
		
		FileUtil.folderExistOrCreate(strTmpDir);
		initDownload(); // 初始化下载文件
	}

	/** 构造函数 */
	public MultiDown(String strWebURL, String strDesFile) {
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;

		downloadFileSize = new long[idownloadcnt];
		// Temp files go next to the destination, keeping the trailing '/'.
		this.strTmpDir = strDesFile.substring(0, strDesFile.lastIndexOf("/") + 1);
		
		initDownload(); // 初始化下载文件
	}

	public MultiDown(String strWebURL, String strDesFile, String strTmpDir) {
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;

		downloadFileSize = new long[idownloadcnt];

		initDownload(); // 初始化下载文件
	}

	/**
	 * 初始化DOWN
	 * 
	 * 
	 */
	private boolean initDownload() {
		boolean result = false;
		try {
			URL fileUrl = new URL(strWebURL); // 初始化URL

			// 获取文件大小
			try {
				URLConnection urlConnection = fileUrl.openConnection(); // 打开连接
				fileTotalSize = urlConnection.getContentLength(); // 获得文件大小

				// 输出获得文件大小
				Log.i(TAG, "fileTotalSize A= " + fileTotalSize);
				System.gc();

				// For 1000 bytes in 3 parts: part size 333, ranges 0-332, 333-665, and 666-999,
				// with the last part taking the remainder.
				currentDownloadCnt = fileTotalSize / idownloadcnt;
				lastDownloadCnt = fileTotalSize - currentDownloadCnt * (idownloadcnt - 1);
				currentDownloadVector = new Vector<Down>(idownloadcnt);

				fList = new File[idownloadcnt];

				// 真实文件名
				String strRealName = strDesFile.substring(strDesFile.lastIndexOf(File.separatorChar) + 1,
						strDesFile.lastIndexOf('.'));
				for (int i = 1; i <= idownloadcnt; i++) {
					long start, end;
					if (i == idownloadcnt) {
						start = (i - 1) * currentDownloadCnt;
						end = fileTotalSize - 1;
					} else {
						start = (i - 1) * currentDownloadCnt;
						end = i * currentDownloadCnt - 1;
					}
					
					// 生成临时文件名
					final String strTmpFile = strTmpDir + strRealName + i + ".x";
					
					// 断点续传处理
					File fdownloaded = new File(strTmpFile);
					if (fdownloaded.exists()) {
						// Resume: bytes already in the temp file are skipped.
						start += fdownloaded.length();
					}
					// 临时文件列表（全部下载完成后合并为一个文件）
					fList[i - 1] = new File(strTmpFile);

					Down download = new Down(i, start, end, strWebURL, strTmpFile);
					currentDownloadVector.add(download);
					Log.i(TAG, "start = " + start);
					Log.i(TAG, "end = " + end);
					Log.i(TAG, "fileTotalSize = " + fileTotalSize);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void run() {
		if (currentDownloadVector == null) {
			return; // initDownload could not open the url
		}
		for (int i = 0; i < currentDownloadVector.size(); i++) {
			Down download = currentDownloadVector.get(i);
			download.start();
		}

		boolean downloadresult = true;
		long lastSum = 0;
		long lasttime = System.currentTimeMillis();

		while (downloadresult) {
			try {
				sleep(500);
				if (!stop) {
					downloadtotal = 0; // 初始下载文件总和
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Down download = currentDownloadVector.get(i);
						downloadtotal = (downloadtotal + download.getBytesum());
					}

					// Completion is detected only when the sum equals the total exactly.
					if (fileTotalSize != downloadtotal) {
						// 450 of 1000 bytes gives 45.
						percntInt = (int) (downloadtotal * 100 / fileTotalSize);
						long deltasum = downloadtotal - lastSum;
						long thistime = System.currentTimeMillis();
						long iTimeDiff = thistime - lasttime;
						// Speed covers only the bytes of the last interval.
						strSpeed = formatSpeed(deltasum, iTimeDiff);
						lasttime = thistime;
						lastSum = downloadtotal;

					} else {
						Log.i(TAG, "multidownloadnew over!!!!!!!!!!");

						// Walking backwards keeps remove(i) from shifting entries not yet visited.
						for (int i = currentDownloadVector.size() - 1; i >= 0; i--) {
							Down download = currentDownloadVector.get(i);
							download.interrupt();

							currentDownloadVector.remove(i);
						}

						Log.i(TAG, "strDesFile = " + strDesFile);
						FileUtil.Filecombine(fList, strDesFile); // 合并文件
						percntInt = 100;
						downloadresult = false;
					}
				} else {
					// Stop requested: pass the flag to every part and leave the loop without
					// combining.
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Down download = currentDownloadVector.get(i);
						download.runStop(stop);
					}
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		super.run();
	}

	public int getPercntInt() {

		return percntInt;
	}

	public void stopRun() {

		stop = true;

	}

	public void setPercntInt(int percntInt) {

		this.percntInt = percntInt;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public long getFileDownloadTotal() {
		return downloadtotal;
	}

	private String formatSpeed(long bData, long iTimeMS) {
		String strSpeed = "";
		if (iTimeMS == 0) {
			strSpeed = "0KB/s";
		} else {
			// Bytes per second: 51200 bytes in 500 ms gives 102400, which Middle.FormatSpeed turns
			// into text.
			long iSpeed = bData * 1000 / iTimeMS;

			strSpeed = Middle.FormatSpeed(iSpeed);
		}

		return strSpeed;
	}

	/** 返回当前速度 */
	public String getSpeed() {
		return strSpeed;
	}
}
