/*
 * Shows the landing layout and, after a short delay, makes sure the bundled img and Thumb asset
 * folders have been copied under an app folder on external storage for the current app version,
 * then opens Imgone and finishes. If storage is not mounted, onCreate sets bStop and shows a
 * warning dialog, so the delayed setup never runs. init_setup compares the stamp file's text with
 * versionName+versionCode. On a match it goes straight on. Otherwise ReleaseContentTask copies the
 * assets on a background thread, writes a new stamp and sends what=101 to handlerRes, which
 * continues on the main thread. The static path fields are filled by init_setup and read by the
 * task.
 */
package com.elletra.panpdolphins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class WaitingActivity extends Activity {

		private static final String TAG = "LandingActivity";
	
	// Splash screen timer 
	private final long SPLASH_LENGTH = 500L;
	private Context context;
	private boolean bOnline = false;
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (!android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED))
		{
			bStop = true;
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
			.setTitle(getResources().getText(R.string.title_warning_a))
					.setIcon(R.drawable.icon);
			alertBuilder
			.setMessage(getResources().getText(R.string.nosdcard));
			alertBuilder.setPositiveButton(getResources().getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					WaitingActivity.this.finish();
				}
			}).show();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		// Kept for building the ProgressDialog in DialogReleaseResource.
		context = this;
		
		// Any message on this handler opens Imgone and finishes this one; the delayed
		// Runnable posted below runs as a callback and never reaches handleMessage.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "msg......" );
				
				// 跳转到新的activity
				Intent intent = new Intent(WaitingActivity.this, Imgone.class);
				WaitingActivity.this.startActivity(intent);
				WaitingActivity.this.finish();
			}
		};

		// Created on the main thread, so messages sent from doInBackground are handled on the UI
		// thread, where downloadDialogRes may be touched. msg.what carries the progress and
		// msg.obj the title; the task's final message sets no obj, so strTmp is null then.
		handlerRes = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int iTmp = msg.what;
				String strTmp = (String)msg.obj;
				Log.i(TAG, "handlerRes msg...... iTmp = " + iTmp);
				downloadDialogRes.setProgress(iTmp);
				downloadDialogRes.setTitle(strTmp);

				// 101 is one past the 0..100 progress range and marks the end of copying; only
				// then does setup continue, unless Cancel has finished this screen.
				if (iTmp == 101 && !isFinishing()) {
					downloadDialogRes.dismiss();
					init_setup_cont();
				}
			}

		};
		Log.i(TAG, "LandingActivity started");

		// The 300 ms delay lets the layout appear first. bStop is read when the callback runs, so
		// a missing-storage dialog raised earlier in onCreate keeps setup from starting.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!bStop)
				init_setup();

			}
		}, 300);
	}

	/**
	 * Filled by init_setup and written into the stamp by ReleaseContentTask, so init_setup must
	 * run before the task starts; it stays empty if the package lookup fails.
	 */
	String strInstalledVersion = "";
	private void init_setup() {
		boolean bInstall;
		
		// These static fields are overwritten here, e.g. package com.elletra.panpdolphins gives
		// strAppRootFull "/sdcard/wallmagicme/com.elletra.panpdolphins/", ending in the slash the
		// later joins rely on.
		strAppRoot = getPackageName() + "/";
		strAppRootFull = WaitingActivity.strSysRoot + strAppRoot;
		System.out.println("--LandingActivity---"+strAppRootFull);
		
		//create the folder first
		createFolders(strAppRootFull);

		String strInstall = strAppRootFull + strVerifyStamp;
		Log.i(TAG, "strInstall = " + strInstall);
		bInstall = MyUtil.fileExist(strInstall);
		Log.i(TAG, "bInstall = " + bInstall);

		File fInstall = new File(strInstall);
		// strVersion is the stamp's text as MyUtil.readFile returns it, and it is dereferenced by
		// the startsWith check below.
		String strVersion = MyUtil.readFile(fInstall, 0);

		  try { PackageManager pm = getPackageManager(); 
		  PackageInfo packInfo =pm.getPackageInfo(getPackageName(),0);
		  // The version key joins name and code with no separator, e.g. versionName "1.2" and
		  // versionCode 5 give "1.25".
		  strInstalledVersion = packInfo.versionName+packInfo.versionCode;
		  }catch (PackageManager.NameNotFoundException e) {
		  e.printStackTrace(); 
		  } 
		  
		
		Log.i("LoadingActivity", "strVersion="+strVersion+", curversion="+strInstalledVersion);
		 
		// resources are considered installed only for the current app version
		if(strVersion.startsWith(strInstalledVersion) )
		 bInstall = true;
		else
		 bInstall = false;
		
		if (!bInstall) {
				DialogReleaseResource();
				
		} else {
			init_setup_cont();
		}
	}

	/**
	 * Reached either directly from init_setup when the stamp matches or from handlerRes after the
	 * copy finishes.
	 */
	private void init_setup_cont(){
		//Start the other Intent 
		Intent intent = new Intent(WaitingActivity.this, Imgone.class);
		WaitingActivity.this.startActivity(intent);
		WaitingActivity.this.finish();
	}

	/**
	 * Shows a cancel-only progress dialog and starts the background copy; Cancel finishes the
	 * activity but does not stop the task, which then opens no next screen.
	 */
	private void DialogReleaseResource() {

		downloadDialogRes = new ProgressDialog(context);
		downloadDialogRes.setTitle(context
				.getText(R.string.INIT_IN_PROGRESS_MESSAGE));
		downloadDialogRes.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialogRes.setCancelable(false);
		downloadDialogRes.setButton(context.getText(
				R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						WaitingActivity.this.finish();
					}
				});
		downloadDialogRes.show();
		downloadDialogRes.setProgress(0);

		String strSrcFile = "wallall.zip" ;
		String strDestFile = strAppRootFull + strSrcFile;
		MyUtil.delFile(strDestFile);

		ReleaseContentTask task = new ReleaseContentTask();
		// doInBackground reads these by index and casts each to String, so the order asset name,
		// app root folder, zip path must be kept.
		Object[] arrObjects = { strSrcFile, strAppRootFull, strDestFile };
		task.execute(arrObjects);

	}

	/**
	 * Copies asset directory assetDir into folder dir, recursing into subfolders. If the asset
	 * list cannot be read it returns silently; an IO error on one entry is printed and the loop
	 * moves on to the next entry. It runs on the task's background thread.
	 */
	private void CopyAssets(String assetDir, String dir){
		String[] files;  
		try {  
			//  获得Assets一共有几多文件  
			files = getResources().getAssets().list(assetDir); 
			System.out.println("--landingactivity-241-" + files);
		} catch (IOException e1) {
			return;
		}  
		
		File mWorkingPath = new File(dir);  

		//if this directory does not exists, make one.   
		if(!mWorkingPath.exists()){  
			System.out.println("-----------wenjiandeluj1bucunz-------");
			mWorkingPath.mkdirs();
		}  
		
		// An entry name containing a dot is treated as a file and overwrites any existing copy;
		// every other name is treated as a subfolder.
		for(int i = 0; i < files.length; i++){  
			try {   
				String fileName = files[i];  
				//we make sure file name not contains '.' to be a folder.   
				if(fileName.contains(".")){  
					File outFile = new File(mWorkingPath, fileName);
					if(outFile.exists()){
						outFile.delete();
					}
					
					InputStream in = null;
					if(assetDir.length() != 0)  
						in = getAssets().open(assetDir + "/" + fileName);
					else
						in = getAssets().open(fileName);    
					OutputStream out = new FileOutputStream(outFile);   
					try {

						//Transfer bytes from in to out   
						byte[] buf = new byte[1024];  
						int len;  
						// Copies in 1024-byte chunks until read returns 0 or -1.
						while ((len = in.read(buf)) > 0) {  
							out.write(buf, 0, len);  
						}  
					} finally {
						// Runs even when a read or write throws, so both streams are closed before
						// the next entry.
						in.close();  
						out.close();  
					}
				}  
				else{ 
					// E.g. assetDir "img", dir "/x/img" and entry "sub" recurse into asset
					// "img/sub" and folder "/x/img/sub/".
					if(assetDir.length()==0){
						CopyAssets(fileName, dir + fileName +"/");
					} else{ 
						CopyAssets(assetDir + "/" + fileName,dir + "/" + fileName +"/");
					}
				}  
			} catch(FileNotFoundException e){
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}  
		}  
	}

	// 創建檔案夾
	private void createFolders(String strFoldPath) {
		// create folder
		Log.v(TAG, "Creating folder :  " + strFoldPath);

		// The folder is created only when absent; a failure is logged and swallowed, so setup
		// carries on.
		if (!MyUtil.fileExist(strFoldPath)) {
			try {
				MyUtil.createFolders(strFoldPath);
				Log.v(TAG, "Folder created:  " + strFoldPath);
			} catch (Exception e) {
				Log.v(TAG, "Folder creating failed:  " + strFoldPath);

				e.printStackTrace();
			}
		}
	}

	private ArrayList<Thread> mThreadsList = new ArrayList<Thread>();

	/**
	 * strAppRootFull is built from this base plus strAppRoot, which init_setup replaces with the
	 * package name.
	 */
	public static String strSysRoot = "/sdcard/wallmagicme/";
	public static String strAppRoot = "abcd/";
	public static String strAppRootFull = "";

	/**
	 * File name of the version stamp, looked up under strAppRootFull.
	 */
	public static String strVerifyStamp = "install.txt";

	Handler handler;
	Handler handlerRes;

	private String mStrPath = "", mStrPathTmp = "";
	private Boolean bStop = false;
	private ProgressDialog downloadDialogRes = null;

	class ReleaseContentTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			String strSrcFile = (String) params[0];
			String saveFilepath = (String) params[1];
			String zipFilepath = (String) params[2];
			
			Log.v(TAG, "strSrcFile = " + strSrcFile);
			Log.v(TAG, "saveFilepath = " + saveFilepath);
			Log.v(TAG, "zipFilepath = " + zipFilepath);

			
			// The folder names have no leading slash, so saveFilepath must end in "/", which
			// init_setup's strAppRootFull does.
			String strImgFolderFull = saveFilepath + strIMGFolder;
			String strThumbFolderFull = saveFilepath + strThumbFolder;
			
			//create folder
			try {
				MyUtil.createFolders(strImgFolderFull);
				MyUtil.createFolders(strThumbFolderFull);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			System.out.println("-323-"+strImgFolderFull+"--"+strIMGFolder);
			System.out.println("-324-"+strThumbFolderFull+"--"+strThumbFolder);
			
//			不用解壓 因為已經放在 assets目錄下面了
			CopyAssets(strIMGFolder, strImgFolderFull);   
			CopyAssets(strThumbFolder, strThumbFolderFull); 

			// the stamp lets a later start of this version skip the copy
			try {
				// Written only after both copies, so a run stopped earlier leaves no stamp for
				// this version and the next start copies again.
				FileOutputStream outStamp = new FileOutputStream(saveFilepath + strVerifyStamp);
				outStamp.write(strInstalledVersion.getBytes());
				outStamp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// 101 tells handlerRes that copying has finished
			Message msgMessage = new Message();
			msgMessage.what = 101;
			// No progress values between 0 and 101 are sent, so the bar goes straight from 0 to
			// done.
			handlerRes.sendMessage(msgMessage);

			return true;
		}
	}

	/**
	 * Names both the asset folders to copy and the folders created under the app root.
	 */
	public static String strIMGFolder = "img";
	public static String strThumbFolder = "Thumb";
	
}
