/*
 * Downloads one URL into a local file on its own thread, either an inclusive byte range or the
 * whole resource, appending to what the file already holds. A constructor prepares the folder, the
 * output stream and the connection; run then reconnects with a Range header and copies 1024-byte
 * chunks while updating percent. Other threads pause or stop it through runIntercept and runStop,
 * and poll isFlag, getPercent and getBytesum. flag turns false once the copy ends, is stopped or
 * gives up after repeated IOExceptions.
 */
package com.elletra.panpdolphins;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Down extends Thread {
	private int byteread=0;
	private long bytesum=0;
	
	private long startPos = -1;
	private long endPos = -1;
	
	private volatile boolean flag = true;//下载结束flag
	private int iRunTotal = 10;//失败运行次数
	private int iRun = 1;
	private volatile boolean intercept = false;//是否在暂停
	private volatile boolean stop = false;//是否停止
	private double percent;//读取百分比
	private int index=0;
	private long downSize;//下载需要用到的最大长度
	private int timeout;//下载文件的超时时间
	
	private int percntInt;
    private FileOutputStream fsOutput;//用来写文件
	
    private String desFile;
	private String webURL;
	private String tmpFile;
	
	URL url;
	URLConnection conn = null;
//区间下载
	public Down(int index,long startpos,long endpos,String resURL,String destFile){		
		this.startPos = startpos;
		this.endPos = endpos;
		// The range is inclusive at both ends, so 0 to 999 gives 1000 bytes.
		this.downSize = endPos-startPos+1;
		this.index = index;
		this.desFile = destFile;
		this.webURL = resURL;
		
		initDownload(resURL);
	}
//整图下载
	public Down(int index,String resURL,String destFile){
		this.index = index;
		this.desFile = destFile;
		this.webURL = resURL;
		
		initDownload(resURL);
		// The size comes from the connection opened just above, so initDownload must run first. An
		// unknown length of -1 makes endPos -2, and runCont then skips the transfer.
		this.downSize = getFileSize(resURL);
		this.startPos = 0;
		this.endPos = this.downSize-1;
	}
	public void run() {
		runControl();
	}
	
	private void runControl(){
		iRun += 1;
		// iRun starts at 1 and is bumped before the check, so calls one to nine download and the
		// tenth only clears flag.
		if(iRun>iRunTotal)setFlag(false);//失败10次后，释放资源不再下载
		else runCont();
		
	}
	private void initDownload(String resURL) {
		
		// Creates the folder named by the text before the first '/'. A destFile without '/' makes
		// substring throw.
		String strFoldTmp = desFile.substring(0,desFile.indexOf("/"));  
		FileUtil.folderExistOrCreate(strFoldTmp);

		try{
			tmpFile = desFile;
			File ftmp = new File(tmpFile);
			// Bytes already on disk count toward bytesum, because the stream below appends rather
			// than truncates.
			if(ftmp.exists()) bytesum += ftmp.length();			
			fsOutput = new FileOutputStream(tmpFile,true);		
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			setFlag(false);//错误，推出本线程，释放资源
		}
		try{
			url = new URL(resURL);
			conn = null;
			try{
				conn = url.openConnection();
			}catch(SocketTimeoutException se){
				setFlag(false);//错误，推出本线程，释放资源
			}catch(IOException e){
				e.printStackTrace();
				setFlag(false);//错误，推出本线程，释放资源
			}
		}catch(MalformedURLException e1){
			e1.printStackTrace();
			setFlag(false);//错误，推出本线程，释放资源
		}
	}
	
	
	private int getFileSize(String resURL){
		int fTmp = 0;
		try{
			fTmp = conn.getContentLength();
		}catch(Exception e1){
			e1.printStackTrace();
			setFlag(false);//错误，推出本线程，释放资源
		}
		return fTmp;
	}
	
	private void runCont(){
		try{
			Log.i("ZXL","start="+startPos+", end="+endPos+", destfile="+desFile);
			
			if(startPos<endPos){
				try{					
					conn = null;
					conn = url.openConnection();
					conn.setConnectTimeout(1000*10);
					conn.setReadTimeout(1000*20);
				}catch (SocketTimeoutException se){
					runControl();
				}finally{
					// The pattern "0" prints the long without grouping, so positions 1500 and 2999
					// give bytes=1500-2999.
					NumberFormat nf = new DecimalFormat("0");
					String strRange = "bytes="+nf.format(this.startPos)+"-"+nf.format(this.endPos);
					// Range must be set before getInputStream opens the request.
					conn.setRequestProperty("Range",strRange);//设置请求的属性的请求属性
					timeout = conn.getConnectTimeout();
					InputStream inStream = conn.getInputStream();
					byte[] buffer = new byte[1024];
					
					while ((byteread = inStream.read(buffer)) != -1){
						bytesum += byteread;							
						if(stop){
							// Raising iRun to the limit makes any later runControl call exceed it
							// instead of retrying.
							iRun = iRunTotal;//停止下载，不再重试
							setFlag(false);//停止
							break;		
							}
						// Pauses by polling every 100 ms until resumed or stopped; an interrupt
						// ends the wait early.
						while(intercept && !stop){//暂停，等到继续或停止
							try{ sleep(100); }catch(InterruptedException e){ break; }
							}							
						if(bytesum==downSize){
							//重命名
							if(!tmpFile.equals(desFile)) FileUtil.fileRename(tmpFile, desFile);
							setPercent(100.00);
							}
						else {
							// The percentage is computed before the chunk is written, e.g. 500 of
							// 1000 bytes gives 50.0.
							percent = ((double)bytesum/downSize)*100;
							setPercent(percent);			            		
							}						
						 fsOutput.write(buffer, 0, byteread);						 						 
						 // Advancing startPos means a retry after an IOException asks only for the
						 // rest, e.g. bytes=400-999 after 400 bytes of 0-999.
						 this.startPos += byteread;
						 	
					}
					fsOutput.close();		
					inStream.close();
					setFlag(false);//结束或停止，释放资源
					if(stop){	
						conn = null;
						url = null;
					}
				}
			}
			else {
				setFlag(false);//结束，释放资源
				//重命名
				if(!tmpFile.equals(desFile)) FileUtil.fileRename(tmpFile, desFile);
			}
		}catch(IOException e){
			runControl();
		}
		
	}

	public void runIntercept(boolean iFlag){
		this.intercept = iFlag;
	}
	public void runStop(boolean iFlag){
		this.stop = iFlag;
	}


	public int getInt(double b){ 	  
	    String strb = ""+(b+0.5);  
	    // Rounds by adding 0.5 and cutting the decimal string at the point, so 49.6 becomes 50.1
	    // and then 50.
	    return Integer.parseInt(strb.substring(0,strb.indexOf('.')));  
	}
	
	public double getPercent(){
		return this.percent;
	}
	public int getTimeOut(){
		return this.timeout;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public long getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public long getEndPos() {
		return endPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	
	public long getBytesum() {
		return bytesum;
	}

}
