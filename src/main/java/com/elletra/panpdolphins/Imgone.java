/*
 * Shows a folder of images one at a time with a thumbnail strip, letting the user step through
 * them by swiping or tapping, delete the current one on long press, open it large, crop it into
 * the wallpaper or hand it to another app. getImgList fills the parallel imgPaths and
 * imgThumbPaths arrays and iTotalCount from the app's image folder, and setImg decodes the entry
 * at iPosition into the main view and caption. The shared iPosition is moved by swipes, gallery
 * taps and deletion, and each action reads the current image from it. The wallpaper crop is
 * started with startActivityForResult and finished in onActivityResult, which reads the file named
 * by tmpSavePath.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elletra.panpdolphins.crop.CropWallpaper;
import com.elletra.panpdolphins.crop.ScSize;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Imgone extends Activity {

	private String TAG = "ImgViewSingle";
	/**
	 * Static, so the shrink for smaller screens in onCreate changes these for every instance;
	 * ImageAdapter sizes each gallery cell with them.
	 */
	public static int iWidthThumb = 200;//缩略图大小
	public static int iHeightThumb = 166;//缩略图大小
	
	private Color but_img_original, but_img_setWallpaper,but_img_moreWallpaper;
	private ImageView imgvView,imgvViewLarge;
	private TextView tv_img_desc;
	
	private ProgressDialog progressDialog = null;
	private Bundle bundle;
	private Bitmap pngBM;
	private ImageAdapter imgAdapter;
	
	/**
	 * iPosition indexes both path arrays; iTotalCount is the number of plain files getImgList
	 * found and the length of both arrays.
	 */
	private int iPosition,iTotalCount;
	private String[] imgPaths = null;		//大图文件path
	/**
	 * Parallel to imgPaths: entry i is the Thumb folder plus "sm_" plus the same file name as
	 * imgPaths[i].
	 */
	private String[] imgThumbPaths = null;	//缩略图文件path
    private Gallery gly_img_view;
	
	public static boolean singleStatus = true;
	private float intScreenX, intScreenY; // 屏幕宽高
	private Color but_img_setPhone;
	
	/**
	 * X positions of the last finger down and up, used for swipe detection; -1 marks no pending
	 * press.
	 */
	float iXPushDown = -1.0F, iXPushUp = -1.0F;
	public String strIMGFolder = "img/";
	public String strThumbFolder = "Thumb/";
	
	//--admob---
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		//不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.img_view_single); 
        WPUtil wpUtil = new WPUtil(this);
        // Large screens keep 200x166 thumbnails, normal screens get 120x100 and any other size
        // 80x60.
        if(!wpUtil.isLargeScreen()){
			if(wpUtil.isNormalScreen()){//中等屏幕
				iWidthThumb = 120;
				iHeightThumb = 100;
			}else{//小屏幕
				iWidthThumb = 80;
				iHeightThumb = 60;
			}
		}
        imgvView = (ImageView) findViewById(R.id.imgv_single);
        imgvView.setOnLongClickListener(new View.OnLongClickListener()// 长单击监听
		{

			public boolean onLongClick(View v) {
				new AlertDialog.Builder(Imgone.this)
				.setTitle(R.string.alert_del_title)
				.setMessage(R.string.alert_del_msg)
				.setIcon(R.drawable.icon)
				.setPositiveButton(R.string.btn_ok,
					         new DialogInterface.OnClickListener()
					        {
					                public void onClick(DialogInterface dialog,
					                                int which)
					                {
					        			//针对删除的文件
					        			boolean bDel = false;
					                    // The index is bounds-checked because the arrays may be
					                    // null or shorter after an earlier rebuild.
					                    if(imgPaths != null && iPosition >= 0 && iPosition < imgPaths.length) {
					                    	String strFile = imgPaths[iPosition];
											File f = new File(strFile);
						                    if(f.exists()) {
						                    	f.delete();
						                    	bDel = true;

						                    }
					                    }
					                    
					                    // The thumbnail is removed on its own; a missing thumbnail
					                    // does not stop the list from being rebuilt.
					                    if(imgThumbPaths != null && iPosition >= 0 && iPosition < imgThumbPaths.length) {
					                    	String strFile = imgThumbPaths[iPosition];
											File f = new File(strFile);
						                    if(f.exists()) {
						                    	f.delete();
						                    }
					                    }
					                    
					                    // The list is rebuilt only when the full image was really
					                    // deleted; nulling the arrays first keeps stale paths from
					                    // surviving if getImgList finds no folder and leaves them
					                    // untouched.
					                    if(bDel) {
					                    	//针对更新显示
							                if (imgPaths != null)
							                {
							                    imgPaths = null;
							                }
							                if (imgThumbPaths != null)
							                {
							                    imgThumbPaths = null;
							                }
							                getImgList();
							                
							                imgAdapter.notifyDataSetChanged();
							                // iPosition is kept, so the image that moved into the
							                // deleted slot is shown; with 5 images, deleting index
							                // 4 leaves 4 images and iPosition 4, which setImg
							                // wraps to 0.
							                if(iTotalCount > 0) {
							                	setImg(0);
							                }else {
							                	setEmpty();
							                }
					                    }
					                }
					        })
					.setNegativeButton(R.string.btn_cancel,
					        new DialogInterface.OnClickListener()
					        {
					                public void onClick(DialogInterface dialog,
					                                int which)
					                {
					                }
					        }).show();
				
				// Returning true consumes the long press so no click is delivered after it.
				return true;
			}

		});  
        
        tv_img_desc = (TextView) findViewById(R.id.tv_img_desc);        
        but_img_original = (Color)findViewById(R.id.btn_img_original);
        but_img_setWallpaper = (Color)findViewById(R.id.btn_img_setWallpaper);
        but_img_setPhone = (Color)findViewById(R.id.btn_set_phone);
        but_img_moreWallpaper = (Color)findViewById(R.id.btn_more_wallpaper);
        
        //得到使用的屏幕的分辨率
    	DisplayMetrics dm = new DisplayMetrics();
		// Screen size is taken before the portrait lock below.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		intScreenX = dm.widthPixels;
		intScreenY = dm.heightPixels;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏显示;
		
        //------draw admob start-----
        // Get the LinearLayout
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
        // Create an Ad
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        // Add the Ad to the LinearLayout
        adLayout.addView(adView);
        // Initiate the Request
        AdRequest request = new AdRequest();
        adView.loadAd(request);

        //------draw admob end-------
		
		setMainLayout();

	}
	
	/**
	 * Uses the view fields found in onCreate, so it must run after them; it wires the buttons and
	 * the touch listener, loads the image list, then builds the gallery.
	 */
	public void setMainLayout(){		

		but_img_original.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShowOriginalImg();				
			}        	
        });
		
		but_img_setWallpaper.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// tmpSavePath must be set before setClipWallpaper, because the crop output is
				// written to this path and onActivityResult decodes the same path.
				tmpSavePath =  "/sdcard/jjj.jpg";
				setClipWallpaper() ;
				System.out.println("有没有执行");
			}        	
        });
		
		but_img_moreWallpaper.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Imgone.this, More.class);
				startActivity(intent);
			}        	
        });
		
		but_img_setPhone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setPhone();		
			}        	
        });
		
        imgvView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            }
        });
        
        // A horizontal move of over 100 px between down and up counts as a swipe: down at 400 and
        // up at 250 gives 150, the next image; up at 520 gives -120, the previous one.
        imgvView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
		        float x = event.getX();
		        float y = event.getY();
		        
		        try {
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						iXPushDown = x;
						Log.v(TAG, "down x = " + x + "imgWidt = " + imgvView.getWidth() + "y =" + y);
						break;
					case MotionEvent.ACTION_UP:
						iXPushUp = x;
						// A press recorded at x 0 or after a reset is ignored.
						if(iXPushDown > 0) {
							if(iXPushDown - iXPushUp > 100) {
								Log.v(TAG, "setOnTouchListener iPosition++ = " + iXPushDown+iXPushUp);
					        	// iPosition may step to iTotalCount or to -1 here; setImg wraps
					        	// those to the first or last image.
					        	iPosition++;
					            setImg(0);                                                
					        }else if(iXPushDown - iXPushUp < -100) {
					        	iPosition--;
								Log.v(TAG, "setOnTouchListener iPosition-- =" + iXPushDown+iXPushUp);
					        	setImg(0);
					        }                                                
						}
						// Reset so that a later up without a matching down is not read as a swipe.
						iXPushDown = -1;
						Log.v(TAG, "up 1 x = " + x + "y =" + y);
						break;
					case MotionEvent.ACTION_MOVE:
						Log.v(TAG, "move x = " + x + "y =" + y);
						break;
					}					        	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

				
				// Returning false leaves the event to the view's own handling, which is what lets
				// the long-press listener still fire.
				return false;
			}
		});
        
        getImgList();      
        Log.v("resizetest", "iTotalCountB = " + iTotalCount);
        
        gly_img_view = (Gallery) findViewById(R.id.gly_img_view);
        // The adapter is created only when images exist; with none, setEmpty hides the gallery.
        if(iTotalCount > 0) {
        	imgAdapter = new ImageAdapter(this);
            gly_img_view.setAdapter(imgAdapter);
            iPosition = 0;
            setImg(0);
        }else {
        	setEmpty();
        }
        
        

        //为gallery加上监听器
        gly_img_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                        long id) {
                System.out.println("--310--position---"+position);
		      	 	imgAdapter.setSelectItem(position); 
    				// Tapping the gallery passes 1 to setImg so the gallery is not reselected,
    				// since it already shows this item.
    				iPosition = position;

    				// Recycled here before setImg; setImg checks isRecycled, so it skips a second
    				// recycle.
    				if (pngBM != null && !pngBM.isRecycled())
    		        {
    		        	pngBM.recycle();
    		        }

    				Log.v(TAG, "imgPaths[iPosition] = " + imgPaths[iPosition]);
    				setImg(1);
                }
              }
        );
	}
	
	/**
	 * Set by the wallpaper button before the crop starts and read back when the crop result
	 * arrives.
	 */
	String tmpSavePath;//放于OnActivityResult()使用
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("有没有接受返回值");
		// Cancelled or failed results go to the superclass; only an OK result with a known request
		// code is handled.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			// This is the crop started in setClipWallpaper: the cropped file is decoded
			// and set as the wallpaper at its own size.
			case CropWallpaper.REQUEST_CODE_WALLPAPER://裁剪结果
			    // If the file cannot be decoded, decodeFile gives null, the size call throws, and
			    // the exception is only printed, so the wallpaper stays as it was.
			    try {
			        	Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				        wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),bitmap.getHeight());
				        wallpaperManager.setBitmap(bitmap);
			        } catch (Exception e) {
			            // if something bad happened
			            e.printStackTrace();
		        }
				break;
			
			

		}

	}
	}
	
	
	/**
	 * mode is set to SINGLE before use, so isScrollMode is false and both aspect and output are
	 * the screen size: on a 480x800 screen, aspect 480:800 and output 480x800; scroll mode would
	 * double the width to 960.
	 */
	private void setClipWallpaper() {
        ScSize util = new ScSize(this);
        int screenWidth = util.getScreenWidth();
        int screenHeight = util.getScreenHeight();

        CropWallpaper.CROP_MODE mode = CropWallpaper.CROP_MODE.SCROLL;
        if (singleStatus) {
        	System.out.println("----------340---shifouzhix1---------------");
        }
        mode = CropWallpaper.CROP_MODE.SINGLE;
        boolean isScrollMode = mode == CropWallpaper.CROP_MODE.SCROLL;	//两个图片裁剪判断
        Intent intent = cropImage(iPosition,tmpSavePath,  isScrollMode ? 2 * screenWidth : screenWidth,
                screenHeight, isScrollMode ? 2 * screenWidth : screenWidth, screenHeight,
                mode);
        // The result comes back in onActivityResult under REQUEST_CODE_WALLPAPER.
        startActivityForResult(intent, CropWallpaper.REQUEST_CODE_WALLPAPER);
    }
	
	
	/**
     * 裁剪图片函数
     * @param srcIndex 图片索引
     * @param desPath 目标文件路径
     */
    public Intent cropImage(int srcIndex, String desPath,
                            int aspectX, int aspectY, int outputX, int outputY,
                            CropWallpaper.CROP_MODE cropMode
    ) {
        // The source is passed as an index under "data", unlike cropRectImage, which passes a path
        // under that key.
        Intent intent = new Intent(this, CropWallpaper.class);
        Bundle extras = new Bundle();
        extras.putInt("data", srcIndex);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");// 图片格式
        extras.putSerializable("crop_mode", cropMode);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * 居中裁剪图片，可用与缩小图片以达到剪裁
     * @param srcPath 图片文件的路径
     * @param desPath 目标文件路径
     * @param aspectX 宽高比
     * @param outputX 输出边长
     */
    public Intent cropRectImage(String srcPath, String desPath,
                                int aspectX, int outputX) {
        // Started by action string, not by class; aspect and output use one value for both axes,
        // so aspectX 1 and outputX 300 ask for a 1:1 crop of 300x300.
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");// 图片格式
        intent.putExtras(extras);
        return intent;
    }	 
	//根据软件索引路径来得到相应的图片路径
    private void getImgList() {
    	// Two passes over the sorted listing: the first counts plain files to size the arrays, the
    	// second fills them; subfolders are skipped. If the folder is missing, iTotalCount is 0
    	// and the arrays keep their previous values.
    	String saveFilepath = WaitingActivity.strAppRootFull;
    	String strImgFolderFull = saveFilepath + strIMGFolder;
    	String strThumbFolderFull = saveFilepath + strThumbFolder;

    	File f = new File(strImgFolderFull);

        iTotalCount = 0;
        if (f.exists()){
            // The order sortFiles returns is the index order used by the gallery, swipes and the
            // caption.
            File[] files = MyUtil.sortFiles(f.listFiles());
            //get Num Of strFile
            int iLen = files.length;
            
            for (int i = 0; i < iLen; i++){
                File file = files[i];
                String strFile = file.getName();
                Log.v("resizetest", "strFile = " + strFile);
                if (file.isFile()){
                    iTotalCount++;
                    Log.v("resizetest", "strFile = " + strFile);
                }
            }
            
            //init array of strFile
            imgThumbPaths = new String[iTotalCount];
            imgPaths = new String[iTotalCount];
            Log.v("resizetest", "iTotalCountA = " + iTotalCount);
            
            //填数据
            iTotalCount = 0;
            for (int i = 0; i < iLen; i++){
                File file = files[i];
                String strFile = file.getName();
                Log.v("resizetest", "strFile1 = " + strFile);

                //非文件夹，添加列表项
                if (file.isFile()){
                	// The thumbnail path is built from the name only; the file's existence is not
                	// checked.
                	imgThumbPaths[iTotalCount] = strThumbFolderFull + "sm_" + strFile;
                	imgPaths[iTotalCount] = strImgFolderFull + strFile;
                	Log.v("resizetest", "strFile1 = " + strFile);
                	iTotalCount++;
                }
            }
          //---测试显示生成的imgPaths---
            for(int i = 0;i<imgThumbPaths.length;i++){
            	System.out.println("----------输出非常好的东西----"+imgThumbPaths[i]+"---"+imgPaths[i]);
            }
          //----测试结束---------------
        }
    }
    

    /**
     * 设置图片
     * @param t 为0时同步gallery选中项
     */
    public void setImg(int t) {

    	Log.v(TAG, "iPosition dd = " + iPosition);
		// Only one past the end and -1 are wrapped, which is what a single swipe step can produce:
		// with 6 images, 6 becomes 0 and -1 becomes 5.
		if(iPosition == iTotalCount) {
			iPosition = 0;
		}else if(iPosition == -1){
			iPosition = iTotalCount - 1;
		}

		// The previous bitmap is freed before the next decode to keep only one large image in
		// memory.
		if (pngBM != null && !pngBM.isRecycled())
        {
        	pngBM.recycle();
        }
		Log.v("setImg", "imgPaths[iPosition] = " + imgPaths[iPosition]);
		// decodeFile gives null for an unreadable file; the view is then cleared and the size is
		// left out of the caption.
		pngBM = BitmapFactory.decodeFile(imgPaths[iPosition]);

		imgvView.setImageBitmap(pngBM);

		Log.v("setImg", "imgPaths[iPosition] = " + imgPaths[iPosition]);
		String strFileDesc = imgPaths[iPosition];
		// The file name after the last slash is the caption when decoding fails; when it succeeds,
		// it is replaced by the size, giving for example "3/10  (480x800)" instead of "3/10
		// name.jpg".
		int ipos = strFileDesc.lastIndexOf("/");
    	strFileDesc = strFileDesc.substring(ipos+1);

    	
    	if(pngBM != null) {
        	strFileDesc = " ("+ pngBM.getWidth() + "x" + pngBM.getHeight() + ")";
		}
    	strFileDesc = (iPosition+1) + "/" +iTotalCount + " " + strFileDesc;

        Log.v("setImg", "imgPaths[iPosition]B = " + imgPaths[iPosition]);
        tv_img_desc.setText(strFileDesc);	        
        // 0 moves the gallery selection to match; gallery taps pass 1 because the gallery has
        // already moved.
        if(t == 0) {
            gly_img_view.setSelection(iPosition,true);
        }
        Log.v("setImg", "setSelection(iPosition)] = " + iPosition);
    }
    
    /**
     * Hands the whole path array and the current index to ImgLarger.
     */
    public void ShowOriginalImg() {
		
		Bundle bundle = new Bundle();  
	    bundle.putStringArray("paths", imgPaths); 
	    bundle.putInt("position",iPosition);
	    
	    Intent intent = new Intent();  
	    intent.putExtras(bundle);//bundle对象传过去，供显示  
	    intent.setClass(this,ImgLarger.class);
	    startActivity(intent);	    
	}
	
	public void GoBack() {
		// Ends the whole process at once, not only this activity.
		android.os.Process.killProcess(android.os.Process.myPid());	
	}
	
	/**
	 * Offers the image to any app that accepts ACTION_ATTACH_DATA for images; nothing happens if
	 * the file is gone. Request code 1 has no case in onActivityResult.
	 */
	public void setPhone() {
		File f = new File(imgPaths[iPosition]);
		if (f.exists())
        {
		    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
		    setAs.setDataAndType(Uri.fromFile(f), "image/*");
		    setAs.putExtra("mimeType", "image/*");
		    startActivityForResult(setAs,1);
		}
	}
	
	/**
	 * Passes the thumbnail path, not the full image path, to setPhoneActivity.
	 */
	public void setPhone_old() {
		Intent intent = new Intent();  
	    intent.setClass(this,setPhoneActivity.class);
	    intent.putExtra("thumb_img", imgThumbPaths[iPosition]);
	    startActivity(intent);
	}
	
	/**
	 * Opens a store search for the publisher name through ACTION_VIEW.
	 */
	public void moreWallpaper() {
	    String myName = "examplepub";
	    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	    installIntent.setData(Uri.parse("http://market.android.com/search?q=pub:" + myName));
	    startActivity(installIntent);
	}	
	
	/**
	 * Hides the image, its action buttons and the gallery; the more-wallpaper button stays visible
	 * and the caption shows the empty-folder message.
	 */
	public void setEmpty() {
		imgvView.setVisibility(View.GONE);
		but_img_original.setVisibility(View.GONE);
		but_img_setWallpaper.setVisibility(View.GONE);
		but_img_setPhone.setVisibility(View.GONE);
		gly_img_view.setVisibility(View.GONE); 	    
	    tv_img_desc.setText(getResources().getString(R.string.file_view_empty));
	    
	}
    
    public Bitmap resizeBitMap(Bitmap bmInput) {
        WPUtil wputil = new WPUtil(this);
        return wputil.resizeBitmapByPhone(bmInput);
    } 
    
    
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}    

    /**
     * Logs the key code and reports it as not handled.
     */
    public boolean onKeyInput(int keyCode, KeyEvent event) {
    	Log.v("KeyEvent", "keyCodeIn = " + keyCode);
    	return false;
    }
    
    /**
     * Back opens ExitActivity and then kills the process; true is returned for every key, so all
     * key presses are consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            Log.v("KeyEvent", "keyCode = " + keyCode);        		
            switch(keyCode) {
            case KeyEvent.KEYCODE_BACK : 
            {
            	Intent intent = new Intent();
            	intent.setClass(this,ExitActivity.class);
            	startActivity(intent);
            	GoBack();
            }
            break;
            }
            return true; 
    }  
    
    
    //定义内部类，为gallery提供图片
    public class ImageAdapter extends BaseAdapter {

    	/**
    	 * Backs the gallery; getCount follows imgThumbPaths, and getItem and getItemId both return
    	 * the position.
    	 */
    	private Context mContext;
        int mGalleryItemBackground;
        int selectItem;

        public ImageAdapter(Context c) {
            mContext = c;
            // The styled attributes are read once and recycled right away, as TypedArray requires.
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
            a.recycle();
        }


        @Override
        public int getCount() {
            return imgThumbPaths.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        
        /**
         * Records the tapped position that getView compares against.
         */
        public void setSelectItem(int selectItem){
        	if(this.selectItem != selectItem) {
        		this.selectItem = selectItem;
        	}
        }
        
   
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is built on every call and convertView is not reused.
                ImageView iv = new ImageView(mContext);
                System.out.println("----------620居中----"+position);
                System.out.println("-----620---"+imgThumbPaths[position]);
                // Decodes the full image from imgPaths, not the thumbnail, on every call.
                Bitmap pngBM = BitmapFactory.decodeFile(imgPaths[position]);
                
                if(selectItem == position) {
                	iv.setLayoutParams(new Gallery.LayoutParams(105,120));
                }else {
                	iv.setLayoutParams(new Gallery.LayoutParams(75,90));
                }
                iv.setImageBitmap(pngBM);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                
                // These params replace the selection-dependent ones set above, so every cell ends
                // up iWidthThumb by iHeightThumb.
                iv.setLayoutParams(new Gallery.LayoutParams(iWidthThumb, iHeightThumb));
                
                iv.setBackgroundResource(R.drawable.selected);
                iv.setPadding(5,5,5,5);
                return iv;
        }
       
    }
}
