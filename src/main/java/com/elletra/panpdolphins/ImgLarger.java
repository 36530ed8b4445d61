/*
 * Shows one image, chosen from a list of file paths passed in the starting intent, full screen,
 * and lets the user drag it and pinch it to pan and zoom. A single Matrix holds the image position
 * and scale; the centering handler and the touch listener both change it. onCreate must store the
 * screen size in App and look up the views before calling initData and setListener, because
 * centering and edge snapping measure against those sizes. One button hands the file to another
 * app with ACTION_ATTACH_DATA. The other starts CropWallpaper and, when that returns RESULT_OK,
 * sets the cropped JPEG as the wallpaper.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elletra.panpdolphins.crop.CropWallpaper;
import com.elletra.panpdolphins.crop.CropWallpaper.CROP_MODE;
import com.elletra.panpdolphins.crop.ScSize;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImgLarger extends Activity{

	Button imgsetpeople;
	Button imgsetwallpaper;
	
	
	
	/**
	 * Set on each wallpaper tap. It is passed to CropWallpaper as the output Uri and read back in
	 * onActivityResult, so both must use the same value.
	 */
	String tmpSavePath;//设置墙纸图藏的路径
	
	private ImageView imgWallpaperSrc = null;
	private boolean isMove= false;
	/**
	 * Finger position at the previous single-touch event; each ACTION_MOVE translates by the
	 * difference from it and then replaces it.
	 */
	private PointF lastPoint = new PointF();
	private boolean isSingleTouchMode=false;//单点触摸模式
	/**
	 * Shared by the handler and the touch listener; every change is pushed to the ImageView with
	 * setImageMatrix.
	 */
	private Matrix matrix = new Matrix();
	private float drawableWidth = 0;//图片宽度
	private float drawableHeight = 0;//图片高度
	/**
	 * Finger spread at the last applied zoom step, set on the second finger's down event and
	 * updated after each scale.
	 */
	private float oldDistance =0;//两点距离
	private Bitmap pngBM;//设置墙纸拿出来的图片
	/**
	 * Only decides whether setClipWallpaper prints a log line; the crop mode is chosen regardless
	 * of it.
	 */
	public static boolean singleStatus = true;

	/**
	 * Index into paths of the image on screen. It is also sent to CropWallpaper as the int extra
	 * "data".
	 */
	private int iPosition;//图片编号
	private int iTotalCount;//图片总数
	
	private String[] paths = null;
	private View view = null;
	
	private ProgressDialog progressDialog = null;
	private Bundle bundle;
	
    private AdView adView ;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.show);
		       
	    Display currentDisplay = getWindowManager().getDefaultDisplay();
	    // Stored before initData runs, since the handler message it sends centers the bitmap
	    // against these values.
	    App.SCREEN_WIDTH = currentDisplay.getWidth(); 
	    App.SCREEN_HEIGHT = currentDisplay.getHeight();	    
	    imgWallpaperSrc = (ImageView) this.findViewById(R.id.imgWallpaperSrc);
	    imgsetpeople = (Button) this.findViewById(R.id.imgsetpeople);
	    imgsetpeople.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPhone();
			}
		});
	    imgsetwallpaper = (Button) this.findViewById(R.id.imgsetwallpaper);
	    imgsetwallpaper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 tmpSavePath = "/sdcard/jjj.jpg";
			        setClipWallpaper();
			        System.out.println("有没有执行");
			}
		});

	    // Its touch listener returns true, so this view consumes every touch it receives.
	    view = this.findViewById(R.id.view);
	   
	    adView = new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
	    //把 admob广告加到布局上
	    LinearLayout layout = (LinearLayout)findViewById(R.id.admobview1);
	    layout.addView(adView);
	    //另外发出广告请求
	    adView.loadAd(new AdRequest());
	    
	    
		initData();	
		setListener();

	}
	@Override
	protected void onDestroy() {
		// The banner is released before the activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("有没有接受返回值");
		// Results other than RESULT_OK go to super. Request code 1 from setPhone reaches the
		// default branch and does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// This is the crop started by setClipWallpaper. The cropped JPEG at
			// tmpSavePath is decoded and set as wallpaper, with the desired size matching the
			// bitmap. Any exception is printed and the wallpaper is left unchanged.
			case CropWallpaper.REQUEST_CODE_WALLPAPER:
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wpm = WallpaperManager.getInstance(this);
					wpm.suggestDesiredDimensions(bitmap.getWidth(),
							bitmap.getHeight());
					wpm.setBitmap(bitmap);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}

		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
}
	/**
	 * Builds the crop intent from the screen size and waits for the result under
	 * REQUEST_CODE_WALLPAPER. crop_mode is set to SINGLE just before the test, so a 480x800 screen
	 * asks for a 480x800 crop; SCROLL would ask for 960x800.
	 */
	private void setClipWallpaper() {
        Intent intent = null;
        ScSize  util = new ScSize(this);
        int screenWidth = util.getScreenWidth();
        int screenHeight = util.getScreenHeight();    
                
        CROP_MODE crop_mode = CROP_MODE.SCROLL;
        
        if(singleStatus){
        	System.out.println("----------340---shifouzhix1---------------");
        }
        crop_mode = CROP_MODE.SINGLE;	
        
        
        if(crop_mode == CROP_MODE.SCROLL){
        	intent = cropImage(iPosition,tmpSavePath,screenWidth*2,screenHeight,screenWidth*2,screenHeight,crop_mode);    
        }else{
        	intent = cropImage(iPosition,tmpSavePath,screenWidth,screenHeight,screenWidth,screenHeight,crop_mode);  
        }
        
       startActivityForResult(intent, CropWallpaper.REQUEST_CODE_WALLPAPER);
	}
	/**
	 * Packs the crop request: the image index, an aspect ratio equal to the output size, the
	 * destination file as a Uri, JPEG format and the crop mode. CropWallpaper is addressed
	 * explicitly by class.
	 */
	public Intent cropImage(int src,String dest,int aspectX, int aspectY,int outputX, int outputY,CROP_MODE crop_mode) {
	        Intent i = new Intent(this, CropWallpaper.class);
	        Bundle extras = new Bundle();
	        extras.putInt("data", src);
	        extras.putInt("aspectX", aspectX);
	        extras.putInt("aspectY", aspectY);
	        extras.putInt("outputX", outputX);
	        extras.putInt("outputY", outputY);
	        extras.putParcelable("output", Uri.fromFile(new File(dest)));
	        extras.putString("outputFormat", "JPEG");
	        extras.putSerializable("crop_mode", crop_mode); 
	        i.putExtras(extras);
	        return i;
	}
	/**
	 * Like cropImage but square: aspectX and outputX are reused for the Y values. It passes the
	 * source as a path string and targets the implicit action "crop.rect.CROPIMAGE".
	 */
	public Intent cropRectImage(String src,String dest,int aspectX,int outputX) {
        Intent i = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", src);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(dest)));
        extras.putString("outputFormat", "JPEG");
        i.putExtras(extras);
        return i;
    }
	/**
	 * Returns without doing anything if the current file is missing. Otherwise it lets the user
	 * choose an app that takes the image through ACTION_ATTACH_DATA.
	 */
	public void setPhone(){
		File outFile = new File(paths[iPosition]);
	    if (!outFile.exists()) {	    	
	    	return;
	    }
	    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
	    setAs.setDataAndType(Uri.fromFile(outFile), "image/*");
	    setAs.putExtra("mimeType","image/*");
	    startActivityForResult(setAs, 1);
	    }
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	/**
	 * Delegates the sizing to WPUtil with this activity as its context.
	 */
	public Bitmap resizeBitMap(Bitmap bmInput) {
		WPUtil wu = new WPUtil(this);
		
		return wu.resizeBitmapByPhone(bmInput);
	}
	private void initData() {	
		 // Requires the starting intent to carry "position" and "paths", with position a valid
		 // index into paths.
		 bundle = getIntent().getExtras();
		 iPosition  = bundle.getInt("position");
		 paths = bundle.getStringArray("paths");
		 iTotalCount = paths.length;
		// decodeFile yields null when the file cannot be decoded; the handler checks for that
		// before measuring.
		pngBM = BitmapFactory.decodeFile(paths[iPosition]);
		System.out.println("---pngBM-45454566-----"+pngBM);
		imgWallpaperSrc.setImageBitmap(pngBM);
		Message msg = new Message();
		// The message is queued on the main looper, so the centering runs after onCreate has
		// returned.
		handler.sendMessage(msg);

	}

	
	/**
	 * Resets the matrix and centers the bitmap at its natural size. For example, a 600x400 image
	 * on a 480x800 screen is translated by (-60, 200), overflowing on the sides and leaving bands
	 * above and below.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (pngBM != null) {
				drawableWidth = pngBM.getWidth();
				drawableHeight = pngBM.getHeight();
				
				matrix.reset();		
				matrix.postTranslate((App.SCREEN_WIDTH - drawableWidth)/ 2,(App.SCREEN_HEIGHT- drawableHeight)/ 2);
				imgWallpaperSrc.setImageMatrix(matrix);
			}
			super.handleMessage(msg);
		}
	};
	
	private void setListener(){
		
		view.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		imgWallpaperSrc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				ImageView imageView = (ImageView) v;			
				int pointerCount =  event.getPointerCount();		
				// The action is not masked, so pointer events carry their pointer index in the
				// high byte; the case labels below depend on that.
				int action = event.getAction();	
				System.out.println("----pointerCount-"+pointerCount);
				
				if(pointerCount == 1){
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						isMove  = false;
						lastPoint.x = event.getX();		
						lastPoint.y = event.getY();
						isSingleTouchMode = true;
						break;		
					case MotionEvent.ACTION_MOVE:		
						if(isSingleTouchMode){
							int dx = (int) event.getX();		
							int dy = (int) event.getY();
						    // The translation is the finger movement since the last event,
						    // measured in view coordinates.
						    matrix.postTranslate(dx - lastPoint.x, dy- lastPoint.y);		
						    lastPoint.x = dx;			
						    lastPoint.y = dy;	
						    imageView.setImageMatrix(matrix);
						}			
						isMove = true;		
					break;		
					case MotionEvent.ACTION_UP:				
						//松手后把图片居中或贴回屏幕边缘
						isSingleTouchMode = false;
						// values[0] and values[4] are the X and Y scale, and values[2] and
						// values[5] are the left and top offsets of the image.
						float[] values = new float[9];		
						matrix.getValues(values);					
						float width = drawableWidth*values[0];		
						float height = drawableHeight*values[4];		
						// When the image fits on both axes it is simply centered. Otherwise each
						// branch below tests for a gap on a side (left, top, right, bottom) and
						// shifts the image so that edge meets the screen edge. On an axis where
						// the image is smaller than the screen, it is centered on that axis
						// instead.
						if(width <= App.SCREEN_WIDTH && height <= App.SCREEN_HEIGHT){						
							matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], (App.SCREEN_HEIGHT-height)/2- values[5]);		
						}else{					
							if(values[2]>0 && values[5]>0){						
								if(height < App.SCREEN_HEIGHT){							
									matrix.postTranslate(-values[2], (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else if(width < App.SCREEN_WIDTH){							
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], -values[5]);	
								}else{								
									matrix.postTranslate(- values[2], -values[5]);	
								}					
							}else if(values[2]>0 && values[5] + height < App.SCREEN_HEIGHT){					
								if(height < App.SCREEN_HEIGHT){							
									matrix.postTranslate(-values[2], (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else if(width < App.SCREEN_WIDTH){							
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], (App.SCREEN_HEIGHT-(values[5]+height)));	
								}else{								
									matrix.postTranslate(-values[2], (App.SCREEN_HEIGHT-(values[5]+height)));	
								}					
							}else if(values[2] + width< App.SCREEN_WIDTH && values[5]> 0){					
								if(height < App.SCREEN_HEIGHT){
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width), (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else if(width < App.SCREEN_WIDTH){							
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], -values[5]);
								}else{								
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width),-values[5]);	
								}					
							}else if(values[2] + width< App.SCREEN_WIDTH && values[5] + height < App.SCREEN_HEIGHT){					
								if(height < App.SCREEN_HEIGHT){
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width), (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else if(width < App.SCREEN_WIDTH){							
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], App.SCREEN_HEIGHT-(values[5]+height));	
								}else{								
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width), App.SCREEN_HEIGHT-(values[5] + height));	
								}					
							}else if (values[2] > 0){					
								if(width < App.SCREEN_WIDTH){
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], 0);	
								}else if(height < App.SCREEN_HEIGHT){							
									matrix.postTranslate(-values[2], (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else{								
									matrix.postTranslate(-values[2], 0);	
								}					
							}else if (values[2] + width< App.SCREEN_WIDTH){					
								if(width < App.SCREEN_WIDTH){
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], 0);	
								}else if(height < App.SCREEN_HEIGHT){
									
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width), (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else{								
									matrix.postTranslate(App.SCREEN_WIDTH-(values[2]+width), 0);	
								}					
							}else if(values[5] > 0){					
								if(width < App.SCREEN_WIDTH){	
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], -values[5]);	
								}else if(height < App.SCREEN_HEIGHT){							
									matrix.postTranslate(0, (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else {								
									matrix.postTranslate(0, -values[5]);	
								}					
							}else if (values[5] + height < App.SCREEN_HEIGHT){					
								if(width < App.SCREEN_WIDTH ){								
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], App.SCREEN_HEIGHT-(values[5]+height));	
								}else if(height < App.SCREEN_HEIGHT){	
									matrix.postTranslate(0, (App.SCREEN_HEIGHT-height)/2- values[5]);	
								}else{								
									matrix.postTranslate(0, App.SCREEN_HEIGHT-(values[5]+height));	
								}					
							}				
						}			
						imageView.setImageMatrix(matrix);
							break;
					}		
				}else	if(pointerCount ==2){
					isSingleTouchMode = false;
					float x0 = event.getX(0);
					float y0 = event.getY(0);				
					float x1 = event.getX(1);
					float y1 = event.getY(1);						
					switch (action) {
							case MotionEvent.ACTION_MOVE:
	
								// Zoom steps are applied only when the spread changes by more than
								// 10 pixels. The scale is new over old about the midpoint of the
								// two fingers: going from 200 to 250 scales by 1.25.
								float newDistance = calculateDistance(x0, y0,x1, y1);
						
								if (Math.abs(oldDistance - newDistance)> 10f) {				
									float scale = newDistance / oldDistance;					
									matrix.postScale(scale, scale, (x0 + x1) / 2,(y0 + y1) / 2);
									oldDistance = newDistance;
								}
								break;	
							case MotionEvent.ACTION_POINTER_DOWN:
							// ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP are ACTION_POINTER_DOWN
							// and ACTION_POINTER_UP with pointer index 1 packed into the high byte,
							// which is what arrives when the second finger goes down or lifts.
							case MotionEvent.ACTION_POINTER_2_DOWN:
									oldDistance = calculateDistance(x0, y0, x1, y1);
							break;
							case MotionEvent.ACTION_POINTER_UP:
							case MotionEvent.ACTION_POINTER_2_UP:
								//缩得比屏幕小时放大到铺满屏幕并居中
								float[] values = new float[9];		
								matrix.getValues(values);					
								float width = drawableWidth*values[0];		
								float height = drawableHeight*values[4];		
								// Only an image smaller than the screen on both axes is enlarged:
								// wider images to screen width, others to screen height. For
								// example, 240x160 on a 480x800 screen scales by 2 to 480x320.
								if(width <App.SCREEN_WIDTH && height < App.SCREEN_HEIGHT){
									float scale = 1;
									if(width > height){
										scale = App.SCREEN_WIDTH/width;
									}else{
										scale =  App.SCREEN_HEIGHT/height;
									}						
									// postScale without a pivot scales about the origin, so the
									// values are read again and the image is re-centered from its
									// new size and offset.
									matrix.postScale(scale, scale);	
									matrix.getValues(values);					
									width = drawableWidth*values[0];		
									height = drawableHeight*values[4];		
									matrix.postTranslate((App.SCREEN_WIDTH-width)/2- values[2], (App.SCREEN_HEIGHT-height)/2- values[5]);		
								}			
							default:
						break;
										}
					// Applied after every two-finger event, including ones that did not change the
					// matrix.
					imageView.setImageMatrix(matrix);
									}
				return true;	
			}
		});
				
			}
			
		/**
		 * Euclidean distance between the two touch points, used as the pinch spread.
		 */
		private float calculateDistance(float x0, float y0, float x1, float y1) {			
			return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
		}
}
