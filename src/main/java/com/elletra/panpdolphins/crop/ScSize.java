package com.elletra.panpdolphins.crop;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read from the activity's display.
 */
public class ScSize {
    private final DisplayMetrics mMetrics = new DisplayMetrics();

    public ScSize(Activity activity) {
        // Read once here; a later rotation or resize does not change the values.
        activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    public int getScreenWidth() {
        return mMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return mMetrics.heightPixels;
    }
}
