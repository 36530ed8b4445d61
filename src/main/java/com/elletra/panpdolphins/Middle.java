/*
 * Turns a bytes-per-second count into text: below 1024 as B/s, below 1048576 as whole KB/s (1536
 * gives 1KB/s), else MB/s to two decimals.
 */
package com.elletra.panpdolphins;

import java.text.DecimalFormat;

public class Middle {
	public static String FormatSpeed(long speedInBytePerSec){
		DecimalFormat myformat = null;
		double fSpeed = 0;
		
		long iSpeed = speedInBytePerSec;
		String str = null;
		
		if (iSpeed < 1024)
		{
			str = iSpeed + "B/s";
		}
		else if (iSpeed < 1048576)
		{
			iSpeed = iSpeed / 1024;
			str = iSpeed + "KB/s";
		}
		else
		{
			myformat = new DecimalFormat("0.00");
			fSpeed = iSpeed / 1048576.0;
			str = myformat.format(fSpeed) + "MB/s";

		}

		return str;
	}
}
