/*
 * Runs the full CropWallpaper crop flow for a plain image crop, hiding the crop-mode selector,
 * showing the crop-image title and making the back button just finish.
 */
package com.elletra.panpdolphins.crop;

import android.os.Bundle;
import android.view.View;

import com.elletra.panpdolphins.R;

public class CropRect extends CropWallpaper {

    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        // Must run first, since the base onCreate sets the content view that the lookups below
        // search.
        super.onCreate(icicle);

        findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        mTitleText.setText(R.string.crop_image);

        //返回
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
