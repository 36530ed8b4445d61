/*
 * Stores the wallpaper crop mode as its enum name in a private preferences file and reads it back,
 * mapping any stored name back to the enum.
 */
package com.elletra.panpdolphins.crop;

import android.content.Context;

public class CropMode {

	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";

	public static void setCropMode(Context context, CropWallpaper.CROP_MODE mode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
	}

	public static CropWallpaper.CROP_MODE getCropMode(Context context) {
		String result = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		// With nothing stored yet, SCROLL is the default, the same fallback CropWallpaper uses
		// when no mode extra is passed.
		if (result == null) {
			return CropWallpaper.CROP_MODE.SCROLL;
		} else {
			if (CropWallpaper.CROP_MODE.SCROLL.toString().equalsIgnoreCase(result)) {
				return CropWallpaper.CROP_MODE.SCROLL;
			} else {
				return CropWallpaper.CROP_MODE.SINGLE;
			}
		}
	}
}
