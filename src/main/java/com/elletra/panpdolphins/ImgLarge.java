/*
 * Shows one image from a list of file paths at full pixel size on a portrait-locked screen with a
 * banner ad, and lets the user drag it around. onCreate reads the position and paths extras, and
 * setMainLayout decodes the chosen file into pngBM. The drag, wallpaper and Back handlers all
 * share pngBM. Touch moves feed picMove, which scrolls the view by the finger's step. The options
 * menu either sets the wallpaper from pngBM on a background thread or hands the path to
 * setPhoneActivity.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

public class ImgLarge extends Activity{

     private int iPosition;
	 private ImageView imgvViewLarge;
	 private Bitmap pngBM;
	 private Bundle bundle;	 
	 private String[] paths=null;
	 /**
	  * Last touch point and time seen by picMove. lLastTime stays null until the first move event.
	  */
	 private float iLastX;
	 private float iLastY;
	 private Long lLastTime=null;	 
	 private ProgressDialog progressDialog=null;	 
	 private int iTotalCount;
	 /**
	  * Screen size in pixels, read in onCreate and used only by picMove1.
	  */
	 private float intScreenX;
	 private float intScreenY;
	 private TextView tv_click_screen;
	 private String TAG = "ImgViewLarge";
     private AdView adView;
    
	 
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	 		super.onCreate(savedInstanceState);        
		 	setContentView(R.layout.img_view_single_large); 		 	
		 	
		 	tv_click_screen =  (TextView)findViewById(R.id.tv_click_screen);		 	
		 	
	        bundle = getIntent().getExtras();  			
	        // The intent must carry the extras "position" and "paths", and position must index
	        // into paths.
	        iPosition = bundle.getInt("position");  
	        paths = bundle.getStringArray("paths");
	        iTotalCount = paths.length;
	        
	        DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            intScreenX = dm.widthPixels;
            intScreenY = dm.heightPixels;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.v(TAG, TAG+"onCreate called");
	        
            adView = new AdView (this, AdSize.BANNER, Ads.IMC);
            LinearLayout layout = (LinearLayout)findViewById(R.id.admobview1);
            layout.addView(adView);
            adView.loadAd(new AdRequest());	        
	        
	 		setMainLayout();
	 }
	 
	 public void setMainLayout(){
	        imgvViewLarge = (ImageView) findViewById(R.id.imgv_single_large);
	        imgvViewLarge.setBackgroundColor(android.graphics.Color.BLACK);
	        
	        Log.v("setImg", "iPosition = "+iPosition);
	        // The file must decode, since the null result of a failed decode would throw at
	        // getHeight below.
	        pngBM = BitmapFactory.decodeFile(paths[iPosition]);
	        Log.v("setImg", "pngBM.getHeight() = "+pngBM.getHeight());
	        Log.v("setImg", "pngBM.getWidth() = "+pngBM.getWidth());
	        // Sizing the view to the bitmap's own pixel width and height lets an image larger than
	        // the screen be scrolled with scrollBy.
	        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
	        		pngBM.getWidth(),pngBM.getHeight()); 
	        imgvViewLarge.setLayoutParams(params); 
	        
	        imgvViewLarge.setImageBitmap(pngBM);       
	        
	 }
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {			
			boolean blnRet = true;
			switch(keyCode) {
		        case KeyEvent.KEYCODE_BACK:
		        	Log.i("----back----", "-----back-----");
		        	// Back frees the bitmap's pixels before finishing. The guard skips a missing
		        	// or already recycled bitmap.
		        	if(pngBM != null && ! pngBM.isRecycled()) pngBM.recycle();
		        	this.finish();
		        	blnRet = false;
		        	break;
		        default:
		        	blnRet = super.onKeyDown(keyCode, event);
	        }
			return blnRet;
		}

	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		    float x = event.getX();
    	    float y = event.getY();
			try {
				
				// Only move events act. Every event is consumed because the method always returns
				// true, and errors are printed rather than thrown.
				switch (event.getAction()){

				case MotionEvent.ACTION_MOVE: 
					picMove(x,y);
				break;
				
				case MotionEvent.ACTION_UP:
				break; 
				
				case MotionEvent.ACTION_DOWN:	
				break; 
				case MotionEvent.ACTION_CANCEL:
				break;
				} 
		    } catch (Exception e) { 
		    	e.printStackTrace(); 
		    }
		    
	    	return true;
	 }
	 
	private void picMove(float x,float y){
		float maxMove = 1.0f;				
		Long lTime = System.currentTimeMillis();
				
		Log.v("picMove1", "gettime = "+lTime+" "+x+" "+y);
		
		if(lLastTime==null) tv_click_screen.setVisibility(android.view.View.GONE);
				
		// only scroll when this move follows the previous one within 200 ms
		if((lLastTime!=null&&(lTime-lLastTime)<=200)){
			// Negated deltas make the image follow the finger: moving right by 20 px gives dx -20,
			// and scrollBy(-20) shifts the content right.
			float dx = -(x-iLastX);
			float dy = -(y-iLastY);
			
			Log.v("picMove1", "gettime x= "+x);
			Log.v("picMove1", "gettime iLastX= "+iLastX);
			
			iLastX = x;
			iLastY = y;
			lLastTime = lTime;
			int idx = (int) (maxMove*dx);
			int idy = (int) (maxMove*dy);
			Log.v("picMove1", "gettime = "+idx+" "+idy);
			// Steps over 50 px on either axis are dropped, though the new point is still recorded
			// above, so a jump does not fling the image.
			if(!(idx>50||idx<-50||idy>50||idy<-50))
				imgvViewLarge.scrollBy(idx, idy);			
			}
		else {
			// A gap over 200 ms only records the point, so a new drag starts without jumping from
			// the old one.
			lLastTime = lTime;
			iLastX = x;
			iLastY = y;
		}
	}
	
	private void picMove1(float x,float y){
		float maxMove = 30.0f;
				
		Log.v("picMove", "x = "+x+" intScreenX = "+intScreenX);
		Log.v("picMove", "y = "+y+" intScreenY = "+intScreenY);
		
		// Scrolls in proportion to the touch's distance from the screen center, up to maxMove at
		// the edge: on a 480 px width, x 0 gives dx 240 and idx 30.
		float dx = -(x - intScreenX/2);
		float dy = -(y - intScreenY/2);
			
		int idx = (int) (maxMove *dx/ (intScreenX/2.0));
		int idy = (int) (maxMove *dy/ (intScreenY/2.0));
		imgvViewLarge.scrollBy(idx, idy);
	}
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu)
	 {
	   getMenuInflater().inflate(R.menu.wp_menu, menu);
	   return super.onCreateOptionsMenu(menu);
	 }
	 public boolean onOptionsItemSelected(MenuItem item)
	  {
	    super.onOptionsItemSelected(item);
	    // Items come from wp_menu. set_wallpaper and set_phone act, anything else falls through,
	    // and the method always reports the item as handled.
	    switch (item.getItemId())
	    {
	    default: 
	    	break;
	    case R.id.set_wallpaper:
	    	setWallpaperFun();
	    	 break;
	    case R.id.set_phone: 
	    	setPhone();
	    }
	    return true;
	  }
	 
	public void setPhone(){
		Intent intent = new Intent();
		intent.setClass(ImgLarge.this, setPhoneActivity.class);			
		// Passes the current image path under thumb_img.
		intent.putExtra("thumb_img",paths[iPosition]);
		startActivity(intent);	
	}
	
	public void setWallpaperFun(){		
		// An indeterminate dialog stays up while the resize and the wallpaper change run off the
		// UI thread. The worker dismisses it after the work or an IOException.
		progressDialog = ProgressDialog.show(this, 
				getResources().getString(R.string.file_view_setWallpaper_title), 
				getResources().getString(R.string.file_view_setWallpaper_going), true);
		new Thread(new Runnable() {												
			public void run() {
				try {					
					// Works on pngBM, so Back must not have recycled it before this runs.
					Bitmap bm =  resizeBitMap(pngBM);	
					// This is the Bitmap form of Context.setWallpaper; the InputStream override
					// below only delegates to the superclass.
					setWallpaper(bm);
					} catch (IOException e) {					
					e.printStackTrace();
					}
				progressDialog.dismiss(); 
				}
			}
		).start();
		 Log.v("setWallpaperFun", "setWallpaperFun ");	
	}
	
	public Bitmap resizeBitMap(Bitmap bmInput){
		WPUtil wputil = new WPUtil(this);
		// Resizing is delegated to a WPUtil built on this activity.
		return wputil.resizeBitmapByPhone(bmInput);
	}
	
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	
	
    public void showInfoWallPaper(String msgTitle,String msgString) {
        // OK starts setWallpaperFun; Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                    .setTitle(msgTitle)
                    .setMessage(msgString)
                    .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	                                public void onClick(
	                                        DialogInterface dialog,
	                                        int whichButton) {
	                                	setWallpaperFun();                                    
	                                }
	                            })
                    .setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
	                                public void onClick(
	                                        DialogInterface dialog,
	                                        int whichButton) {
	                                	
	                                }
	                            }).show();
    }

}
