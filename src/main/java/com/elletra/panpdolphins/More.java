/*
 * Shows a remote wallpaper page in a WebView between two banner ads, and on image pages (URL
 * containing "indexT") offers a menu item that downloads the page's image and sets it as the
 * wallpaper. The set_wallpaper item starts DownTask, which scrapes the first matching img src from
 * the page and hands it to MultiDown with three parts; a watcher thread polls the percent every
 * 200 ms. Background threads report through the Handler, which drives the single shared
 * ProgressDialog on the UI thread. On completion a thumbnail is written and DOWNLOAD_FINISHED
 * leads to setWallpaperFun. The back key clears bInDownload, which makes the watcher stop the
 * download.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class More extends Activity{
	private AdView adView_top;
	/**
	 * Hidden whenever a followed link's URL contains "indexT".
	 */
	private AdView adView_bottom;
	private WebView webView;
	private final String WEB_HOME = "http://www.wallpaper-library.example/wp4_lib/index1.html";
	private static final String TAG = "MoreActivity";
	/**
	 * Read and written from the watcher thread, the UI thread and the interrupt handler, hence
	 * volatile; false makes the watcher stop MultiDown on its next pass.
	 */
	private volatile boolean bInDownload;
	/**
	 * Message codes posted by worker threads to handler.
	 */
	private final static int SHOW_DIALOGPROGRESS = 2001;		// 显示带进度条的dialog
	private final static int HIDE_DIALOGPROGRESS = 2002;		// 隐藏带进度条的dialog
	private final static int ERROR = 2003;						// 服务器或网络错误
	private final static int UPDATE_PROGRESS = 2004;			// 更新进度
	private final static int DOWNLOAD_FINISHED = 2005;			// 下载完成
	private ProgressDialog pdg;
	private Handler handler;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // One dialog is shared by page loading, download progress and wallpaper setting, and each
        // use overwrites its message.
        pdg = new ProgressDialog(this);
		pdg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdg.setIndeterminate(true);
		pdg.setMessage(getString(R.string.txt_loading));
        
		webView = (WebView)findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(android.graphics.Color.BLACK);
		
        // Link clicks stay inside the WebView; the "indexT" test here matches the one in
        // onPrepareOptionsMenu that decides whether set_wallpaper is offered.
        webView.setWebViewClient(new WebViewClient() {
        	@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if(url.contains("indexT")){
        			adView_bottom.setVisibility(View.GONE);
        		} else {
        			adView_bottom.setVisibility(View.VISIBLE);
        		}
        		view.loadUrl(url);
    			// True tells the WebView the load was already started here.
    			return true;
    		}
        	
        	@Override  
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {  
        	    super.onPageStarted(view, url, favicon);
        	    pdg.show();
        	}  
        	  
        	@Override  
        	public void onPageFinished(WebView view, String url) {  
        	    super.onPageFinished(view, url);
        	    pdg.dismiss();
        	}
		});
        webView.loadUrl(WEB_HOME);
        
        // Created on the UI thread, so every dialog and toast change posted from background
        // threads runs on the main thread.
        handler = new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {	//判断标志位
				case SHOW_DIALOGPROGRESS:
					pdg.setMessage("");
					pdg.show();
					break;
				case HIDE_DIALOGPROGRESS:
					pdg.setMessage("");
					pdg.dismiss();
					break;
				// The dialog is shown, not dismissed, so the error text stays visible until
				// something else dismisses it.
				case ERROR: 					// 服务器或网络错误
					pdg.setMessage(getString(R.string.msg_error));
					pdg.show();
					break;
				case UPDATE_PROGRESS: 			// 更新进度显示
					// obj is the boxed percent from DownTask.onProgressUpdate; 42 shows the
					// downloaded text followed by "42%".
					int intNum = (Integer) msg.obj;
					pdg.setMessage(getString(R.string.msg_downloaded) + " " + intNum + "%");
					break;
				case DOWNLOAD_FINISHED:			// 文件全部下载完成
					// obj is the destination path; only a file that exists on disk is applied.
					String strImg = (String) msg.obj;
					Log.i(TAG, "download finished: strImg=" + strImg);
					if(strImg != null){
						File fImg = new File(strImg);
						if(fImg.exists()){
							// 把图片设为壁纸
							setWallpaperFun(strImg);
						} else {
							Toast.makeText(More.this, getString(R.string.faile_setwp), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
			
		};
		
        // Ad views are built in code and added to layout containers; onDestroy releases them.
        adView_top = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID_TOP");
		LinearLayout layout_top = (LinearLayout)findViewById(R.id.ad_top);
        layout_top.addView(adView_top);
        adView_top.loadAd(new AdRequest());
        
        adView_bottom = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID_BOTTOM");
		LinearLayout layout_bottom = (LinearLayout)findViewById(R.id.ad_bottom);
        layout_bottom.addView(adView_bottom);
        adView_bottom.loadAd(new AdRequest());
    }
    
    protected void onDestroy(){
    	if(adView_top != null){
    		adView_top.destroy();
    	}
    	if(adView_bottom != null){
    		adView_bottom.destroy();
    	}
		super.onDestroy();
	}
    
    /** 
     * You can detect when your users press the Back button during your activity by overriding the onKeyDown()
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clearing the flag happens on every back press, even when the WebView has no history and
        // the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	bInDownload = false;
            if (webView.canGoBack()) {
                webView.goBack(); //goBack()表示返回webView的上一页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.apk_menu, menu);
    	
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.set_wallpaper);
		// Setting wallpaper is offered only on pages whose URL contains "indexT".
		if(!webView.getUrl().contains("indexT")){
			menuItem.setVisible(false);
		} else {
			menuItem.setVisible(true);
		}
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()){
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.home:
			webView.loadUrl(WEB_HOME);
			break;
		case R.id.local:
			finish();
			break;
		case R.id.set_wallpaper:
		    //Multi thread when downloading
			DownTask downTask = new DownTask();
			// Task parameters: page URL, temp directory for part files, and the part count (3).
			Object[] taskParams = new Object[3];
			
			String strWeb = webView.getUrl();
			taskParams[0] = strWeb;
			
			// The temp folder under the app root is created before the task runs.
			String strTemp = WaitingActivity.strAppRootFull + "Temp/";
			File tempDir = new File(strTemp);
			if (!tempDir.exists())
				tempDir.mkdirs();
			taskParams[1] = strTemp;
			
			taskParams[2] = 3;
			downTask.execute(taskParams);
			break;
		}
		
		return true;
	}
    
    public void setWallpaperFun(final String strImg) {
    	Log.i(TAG, "set wallpaper: " + strImg);
    	pdg.setMessage(getString(R.string.file_view_setWallpaper_going));
		pdg.show();
		// Decoding and applying the wallpaper run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 如果文件大于200像素，要进行缩小，否则会超出android内存限制
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the dimensions, allocating no pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(strImg, options);

					Bitmap pngBM = null;
					// Images under 200 px on both sides decode at full size; otherwise
					// inSampleSize 2 halves each side, so 1920x1080 decodes as 960x540 before
					// resizeBitMap fits it to the phone.
					if (options.outHeight < 200 && options.outWidth < 200) {
						options.inJustDecodeBounds = false;
						pngBM = BitmapFactory.decodeFile(strImg, options);
					} else {
						options.inSampleSize = 2;
						options.inJustDecodeBounds = false;
						pngBM = BitmapFactory.decodeFile(strImg, options);
					}
					
					Bitmap bm = resizeBitMap(pngBM);
					
					setWallpaper(bm);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(More.this, getString(R.string.success_setwp), Toast.LENGTH_SHORT).show();
						}
					});
					
					if(!bm.isRecycled()){
						bm.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failure from setWallpaper is reported through the handler as ERROR.
					handler.sendEmptyMessage(ERROR);
				}

				pdg.dismiss();
			}
		}).start();
		Log.i(TAG, "setWallpaperFun ");
    }
    
    /**
     * Scaling is delegated to WPUtil.resizeBitmapByPhone.
     */
    public Bitmap resizeBitMap(Bitmap bmInput){
    	WPUtil wputil = new WPUtil(this);
    	return wputil.resizeBitmapByPhone(bmInput);
    }
    
    /**
     * Reads the page as UTF-8 line by line and returns the src of the first line with an img src
     * followed by a width attribute; returns "" when no line matches and null on any exception,
     * and DownTask treats both as failure.
     */
    private String getImgURL(String strUri) {
		String strImgURL = "";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setDoInput(true);

			BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String strTmp = "";
			while ((strTmp = bReader.readLine()) != null) {
				if (strTmp.matches(".*?<img src=\".*?\" width=\".*?")) {
					String startTag = "<img src=\"";
					// Start index lands just past the opening quote, so for a line with
					// src="a/b.jpg" the substring is "a/b.jpg".
					int firstQuote = strTmp.indexOf(startTag) + startTag.length();
					int endQuote = strTmp.indexOf("\"", firstQuote);
					strImgURL = strTmp.substring(firstQuote, endQuote);
					break;
				}
			}
			bReader.close();
			conn.disconnect();
			
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			strImgURL = null;
		}
		return strImgURL;
	}
    
    /**
	 * 创建图片到指定宽高
	 * 
	 * @param strSrc
	 *            源文件
	 * @param w
	 *            目标的宽
	 * @param h
	 *            目标的高
	 */
	private void doThumbnail(String strSrc, int w, int h, String strThumb) {

		// 产生reSize后的Bitmap对象
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass to learn the source size.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(strSrc, options);

		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;

		// Sample size is the mean of the width and height ratios: 1200x800 to 120x80 gives
		// (10+10)/2 = 10; a source smaller than the target gives 0, which the decoder treats as 1.
		// The guard avoids dividing by zero when bounds were not read.
		if (outWidth != 0 && outHeight != 0 && w != 0 && h != 0) {
			options.inSampleSize = ((outWidth / w) + (outHeight / h)) / 2;
		}
		options.inJustDecodeBounds = false;

		// The result is only roughly w by h, since sampling uses whole-number steps.
		Bitmap bmp = BitmapFactory.decodeFile(strSrc, options);
		saveThumbnail(bmp, strThumb);
	}

	/**
	 * 保存图片到指定路径
	 * 
	 * @param bitmap
	 *            图片的bitmap对象
	 * @param strThumb
	 *            指定的path路径
	 */
	private void saveThumbnail(Bitmap bitmap, String strThumb) {

		FileOutputStream out = null;
		try {
			// Opening the stream truncates any existing file at that path.
			out = new FileOutputStream(strThumb);

			// JPEG at quality 100; the stream is flushed only if compression succeeded and is
			// closed in finally either way.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Raw AsyncTask whose doInBackground only starts work: it returns once the download and
     * watcher threads are launched.
     */
    class DownTask extends AsyncTask {
    	private String strDest;
    	
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground.
			handler.sendEmptyMessage(SHOW_DIALOGPROGRESS);
		}

		/**
		 * A plain overload, not AsyncTask's publishProgress callback; the watcher thread calls it
		 * directly and it forwards the percent through handler.
		 */
		protected void onProgressUpdate(int p) {
			Message msg = new Message();
			msg.what = UPDATE_PROGRESS;
			msg.obj = p;
			handler.sendMessage(msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String strUrl = (String) params[0];
			final String strImg = getImgURL(strUrl);
			Log.i(TAG, "back: web=" + strUrl + ", img=" + strImg);

			Boolean b = false;
			// Both null (fetch error) and "" (no match) take the error branch.
			if (strImg != null && strImg.length() > 0) {
				// Destination is the image folder plus the text after the last '/', so
				// ".../pics/sea.jpg" becomes "sea.jpg".
				strDest = WaitingActivity.strAppRootFull + WaitingActivity.strIMGFolder + "/"
						+ strImg.substring(strImg.lastIndexOf('/') + 1);
				Log.i(TAG, "dest=" + strDest);
				
				String strTemp = (String) params[1];
				Log.i(TAG, "temp=" + strTemp);
				
				int iThread = (Integer) params[2];
				Log.i(TAG, "thread count=" + iThread);

				// The constructor already queries the file size and plans the parts on this
				// background thread.
				final MultiDown multiDownload = new MultiDown(iThread, strImg, strDest, strTemp);
				multiDownload.start(); // 开始下载

				Thread tdDownload = new Thread(new Runnable() { // 显示下载进度
							@Override
							public void run() {
								bInDownload = true;
								
								// Ends when the percent reaches 100 or bInDownload goes false.
								while (multiDownload.getPercntInt() < 100) {
									try {
										if (bInDownload) {
											Thread.sleep(200);
											onProgressUpdate(multiDownload.getPercntInt());
										} else {
											multiDownload.stopRun();
											break;
										}
									} catch (InterruptedException e) {
										// After an interrupt the flag is cleared, so the next pass
										// stops the download.
										bInDownload = false;
										handler.sendEmptyMessage(ERROR);
									}
								}
								// 生成缩略图，只在下载完毕时
								String strThumb = WaitingActivity.strAppRootFull + WaitingActivity.strThumbFolder + "/sm_"
										+ strDest.substring(strDest.lastIndexOf(File.separator) + 1);
								Log.i(TAG, "thumbnail=" + strThumb);
								// Thumbnail "sm_" plus the destination name is made only after a
								// full download.
								if (multiDownload.getPercntInt() >= 100)
									doThumbnail(strDest, Imgone.iWidthThumb, Imgone.iHeightThumb, strThumb);

								// 隐藏进度框
								handler.sendEmptyMessage(HIDE_DIALOGPROGRESS);
								
								// 下载完毕
								if (multiDownload.getPercntInt() >= 100) {
									Message msg = new Message();
									msg.what = DOWNLOAD_FINISHED;
									msg.obj = strDest;
									handler.sendMessage(msg);
								}
							}
						});
				tdDownload.start();
				b = true;
			} else {
				// Nothing to download: hide the spinner, then show the error.
				handler.sendEmptyMessage(HIDE_DIALOGPROGRESS);
				handler.sendEmptyMessage(ERROR);
				b = false;
			}
			// True means the download was started, not that it finished.
			return b;
		}
	}
}
