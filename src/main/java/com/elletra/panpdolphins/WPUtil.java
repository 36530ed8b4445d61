/*
 * Prepares a wallpaper bitmap to suit the device display, classifying the screen by its pixel
 * size. resizeBitmapByPhone calls isLargeScreen and isNormalScreen, both of which read the default
 * display of the Activity given to the constructor. For screens that are not large, it draws the
 * source through ResizeBitmap onto a new black canvas. Large screens get the original bitmap back
 * unchanged.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

public class WPUtil {

	/**
	 * Each pair is checked in both orientations: the WIDTH value is the minimum for both sides,
	 * and the HEIGHT value is the minimum for the longer side.
	 */
	public static final int NORMAL_SCREEN_WIDTH = 320;
	public static final int NORMAL_SCREEN_HEIGHT = 480;
	public static final int LARGE_SCREEN_WIDTH = 480;
	public static final int LARGE_SCREEN_HEIGHT = 800;
	private Activity activity;
	public WPUtil(Activity activity) {
		this.activity = activity;
	}
	public Bitmap resizeBitmapByPhone(Bitmap bmBackground) {
		Display display =activity.getWindowManager().getDefaultDisplay();
        int iScreenWidth = display.getWidth();
        int iScreenHeight = display.getHeight();
		int iImgWidth = bmBackground.getWidth();
		int iImgHeight = bmBackground.getHeight();

		// Screens below normal size use fixed 240x320 figures for the width and the ratio, but the
		// canvas height below still uses the real screen height.
		if(!this.isLargeScreen()){
			float fXWidth = iScreenWidth;
			float fYHeight = iScreenHeight;
			if(!this.isNormalScreen())
			{
				fXWidth = 240.0f;
				fYHeight = 320.f;
			}
			
			// the wallpaper spans two screens horizontally
			int ivWidth = (int) fXWidth*2;
			int iScaleW;
			int iScaleH;
			// Compares the image's height-to-width ratio with the target's to decide which side
			// limits the fit. On a 320x480 screen, ivWidth is 640 and fRatioS is 0.75, so a
			// 1000x600 image (ratio 0.6) takes the first branch with iScaleH 480 and iScaleW
			// 480*1000/600 = 800.
			float fRatioI  = iImgHeight/(float)iImgWidth;
			float fRatioS = fYHeight/ivWidth;
			if(fRatioI < fRatioS){

				iScaleH =  (int) fYHeight;
				// The cast applies to fYHeight only, so the multiply and divide run in int
				// arithmetic from left to right.
				iScaleW = (int)fYHeight * iImgWidth/iImgHeight;
				
			}
			else{
		
				iScaleW = ivWidth;
				iScaleH = iImgHeight * ivWidth/iImgWidth;
			}
			
			
        Log.v("zxl", "ivWidth = " + ivWidth);
        Log.v("zxl" ,"iScreenHeight = " + iScreenHeight);
		Bitmap bm = Bitmap.createBitmap(ivWidth, iScreenHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.BLACK);
		Bitmap bmScale = this.ResizeBitmap(bmBackground, ivWidth, iScreenHeight);
		int iLeft = 0;
		int iTop = 0;
		// The offsets centre the scaled size over the canvas; for the 800-wide example, iLeft is
		// (800-640)/2 = 80.
		if(iScaleW-ivWidth>0){
			iLeft = (iScaleW-ivWidth)/2;
		}
		
		if(iScaleH-iScreenHeight>0){
			iTop = (iScaleH-iScreenHeight)/2;
		}
		// bmScale already fills the whole canvas from the origin, so the image ends up stretched
		// to the target size rather than keeping its aspect ratio.
		canvas.drawBitmap(bmScale, 0.0F, 0.0F, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
		}
		else{
			return bmBackground;
		}
	}
	

	
/**
 * Stretches the whole source onto a new RGB_565 bitmap of the requested size, so transparency is
 * dropped and the aspect ratio is not kept.
 */
public Bitmap ResizeBitmap(Bitmap bmSrc,int iWidth, int iHeight ) {

		
		Bitmap bmResize = Bitmap.createBitmap(iWidth, iHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmResize);
		Rect rtSrc = new Rect(0,0,bmSrc.getWidth(),bmSrc.getHeight());
		Rect rtDst = new Rect(0,0,iWidth, iHeight);
		canvas.drawBitmap(bmSrc, rtSrc,rtDst,null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bmResize;
	}
 
	public boolean isLargeScreen()
	  {
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    int iScreenWidth = metrics.widthPixels;
	    int iScreenHeight = metrics.heightPixels;
	    // Either orientation counts: both sides at least 480 and one of them at least 800.
	    // 480x800 and 800x480 both pass, 480x640 does not.
	    if (iScreenWidth >= LARGE_SCREEN_WIDTH && iScreenHeight >= LARGE_SCREEN_WIDTH) {
	    	if(iScreenWidth >= LARGE_SCREEN_HEIGHT || iScreenHeight>= LARGE_SCREEN_HEIGHT){
	      return true;
	    }
	    }
	    return false;
	  }
	/**
	 * Requires both sides to be at least 320 and one side at least 480. A 320x480 or 480x320
	 * screen passes, a 240x320 screen fails, and any large screen also passes.
	 */
	public boolean isNormalScreen()
	  {
		DisplayMetrics metrics = new DisplayMetrics();
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    display.getMetrics(metrics);
	    
	    int iScreenWidth = metrics.widthPixels;
	    int iScreenHeight = metrics.heightPixels;
	    if (iScreenWidth >= NORMAL_SCREEN_WIDTH && iScreenHeight >= NORMAL_SCREEN_WIDTH) {
	    	if(iScreenWidth >= NORMAL_SCREEN_HEIGHT || iScreenHeight>= NORMAL_SCREEN_HEIGHT){
		      return true;
		    }
	    }
	    return false;
	  }
	
}
