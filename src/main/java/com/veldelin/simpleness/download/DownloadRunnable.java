/*
 * Prepares one offline courseware download and hands it to the shared Downloader. It checks the
 * network and login, then reads the course type from the DAO and asks the server for a media path.
 * It turns that path into a status-and-URL pair through PageReader, probes the file's total size,
 * measures any partial file, and passes the URL and item on. State arrives through updateData,
 * which must be called before run and overwrites the fields of the shared instance. Each failure
 * sets appContext.errorCode, broadcasts a status through DownloadService, and posts a handler
 * message that closes the loading dialog and, in most cases, restarts the service.
 */
package com.veldelin.simpleness.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PageReader;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implementing DownloadConstant brings the MSG_* error codes and the DOWNLOAD_FAIL and
 * WAITING_NETWORK statuses into scope without qualification.
 */
public class DownloadRunnable implements Runnable,DownloadConstant{

	private static final String TAG = "DownloadRunnable";
	private DownloadService downloadService;
	private AppContext appContext;
	private int accountId;
	private DownloadItem downloadItem;
	/**
	 * Set by PageReader.getdownloadurls: element 0 is compared with "200" as a status, and element
	 * 1 is searched for error keywords and then used as the file URL.
	 */
	private String[] mDownloadUrl;
	private DownloadDao dao;
	
	/**
	 * Holder idiom: the JVM initializes Inner on the first getInstance call, and only once, so
	 * every caller gets the same instance.
	 */
	private static class Inner {   
        static DownloadRunnable downloadRunnable = new DownloadRunnable();   
    } 
	
	public static DownloadRunnable getInstance(){
		return Inner.downloadRunnable;
	}
	
	public DownloadRunnable() {
	}

	/**
	 * Must run before run(); because the instance is shared, a later call replaces the item the
	 * next run will process.
	 */
	public void updateData(DownloadService downloadService, 
									AppContext appContext, 
									int accountId,
									DownloadItem downloadItem,
									DownloadDao dao){
		this.downloadService = downloadService;
		this.appContext = appContext;
		this.accountId = accountId;
		this.downloadItem = downloadItem;
		this.dao = dao;
	}

	@Override
	public synchronized void run() {
		readyDownload();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// 0 carries toast text in obj, 1 is a plain failure that moves on to the next item,
			// and 2 only closes the dialog.
			switch (msg.what) {

			case 0:
				DialogUtils.dismissLoading();
				if (msg.obj != null) {
					ToastUtils.makeText(appContext, (String) msg.obj, Toast.LENGTH_LONG);
					// This text is the one set in the not_login and not-logged-in branches, so
					// those cases show the toast but do not relaunch DownloadService.
					if(!"登录信息获取失效，请重新登录或联系客服".equals(msg.obj)){
						Intent serviceIntent = new Intent(appContext, DownloadService.class);
						appContext.startService(serviceIntent);
					}
				}
				break;
			case 1:
				DialogUtils.dismissLoading();
				//下载失败，继续下载其他课件
				Intent serviceIntent = new Intent(appContext, DownloadService.class);
				appContext.startService(serviceIntent);
				break;
			case 2:
				DialogUtils.dismissLoading();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 准备下载
	 */
	private void readyDownload(){
		if(UIUtils.isNetworkAvailable()){
			// Obtained from the pool up front, but sent only by branches that set obj; the other
			// paths send empty messages.
			Message message = Message.obtain();
			message.what = 0;
			if(appContext.isLogin()){
				//query type first
				String type = dao.getCourseType(accountId+"", downloadItem.getCourseId()+"");
				AppLog.d(TAG, "type = " + type);
				if(!TextUtils.isEmpty(type)){
					String url = UrlHelper.videoUrlForOfflineDownload + "&id=" + downloadItem.getCoursewareId() + "&courseId=" + downloadItem.getCourseId() + "&type=" + type + "&isOutSide=false";
					PageReader pageReader = new PageReader();         
					try {
					             String urlJson =  HttpHelper.doCookiePost(appContext, url, null);
					             AppLog.d(TAG,"urlJson = " + urlJson);
					             // An empty reply fails with MSG_GETURL_FAIL, and the delayed
					             // message 1 then restarts the service for the remaining items.
					             if(urlJson==null || "".equals(urlJson)){
					            	 handler.sendEmptyMessageDelayed(1, 1500);
						   				appContext.errorCode = MSG_GETURL_FAIL;
						   				downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
					            	 return;
					             }
			   	 			     JSONObject urlObject = new JSONObject(urlJson);
			   	 			     // getString throws JSONException when "path" is missing, and that
			   	 			     // falls into the generic catch as MSG_GETURL_FAIL.
			   	 			     String path = urlObject.getString("path");
								 //离线下载地址
			   	 				 url = UrlHelper.videoUrl + "&id=" + path + "&courseId=" + downloadItem.getCoursewareId() + "&src=android"+ "&type=" + type + "&isOutSide=false";
			   	                 mDownloadUrl =  pageReader.getdownloadurls(url);
					} catch (ConnectException e) {
						AppLog.d(TAG,e+"");
						handler.sendEmptyMessageDelayed(1, 1500);
						appContext.errorCode = MSG_SERVER_TIMEOUT;
		   				downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
			   			return;
					} catch (SocketTimeoutException e) {
						AppLog.d(TAG,e+"");
						handler.sendEmptyMessageDelayed(1, 1500);
						appContext.errorCode = MSG_SERVER_TIMEOUT;
		   				downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
			   			return;
					}catch (Exception e) {
						AppLog.d(TAG,e+"");
						handler.sendEmptyMessageDelayed(1, 1500);
						appContext.errorCode = MSG_GETURL_FAIL;
		   				downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
			   			return;
					}
					AppLog.d(TAG,"mDownloadUrl != null ... " + (null != mDownloadUrl));
					if (mDownloadUrl != null) {
	             		// Plain substring checks, tested in the order of the if chain below, so
	             		// the first match wins: text containing both "doing" and "done_fail" is
	             		// reported as converting.
	             		boolean no_auth = Pattern.compile("no_auth").matcher(mDownloadUrl[1]).find();
	             		boolean not_login = Pattern.compile("not_login").matcher(mDownloadUrl[1]).find();
	            		boolean not_exist = Pattern.compile("not_exist").matcher(mDownloadUrl[1]).find();
	            		boolean doing = Pattern.compile("doing").matcher(mDownloadUrl[1]).find();
	            		boolean done_fail = Pattern.compile("done_fail").matcher(mDownloadUrl[1]).find();// 转换失败
	            		if(no_auth){
	            			//没权限
			        		 message.obj = "没有权限下载该课件，请重新登录或联系客服";
			         	     handler.sendMessageDelayed(message, 1500);
				        	 appContext.errorCode = MSG_NO_AUTHORITY;
			   				 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
	            		}else if(not_login){
	            			//没登录
			        		 message.obj = "登录信息获取失效，请重新登录或联系客服";
			         	     handler.sendMessageDelayed(message, 1500);
				        	 appContext.errorCode = MSG_UNKNOWN_FAIL;
			   				 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
	            		}else if(not_exist){
	            			//不存在
		        		 	 message.obj = "该课件已从服务器上删除,请返回刷新页面";
		         			 handler.sendMessageDelayed(message, 1500);
			        		 appContext.errorCode = MSG_NO_EXIST;
		   				 	 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
	            		}else if(doing){
	            			//转换中
		        		 	 message.obj = "该课件正在转换中";
		         			 handler.sendMessageDelayed(message, 1500);
			        		 appContext.errorCode = MSG_CONVERSION;
		   				 	 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
	            		}else if(done_fail){
	            			// 转换失败
		        		 	 message.obj = "该课件转换失败";
		         			 handler.sendMessageDelayed(message, 1500);
			        		 appContext.errorCode = MSG_CONVERSION_FAIL;
		   				 	 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
	            		}else{
	            			// Proceeds only when no keyword matched and the status element equals
	            			// "200"; any other status fails as MSG_GETURL_FAIL.
	            			if(mDownloadUrl[0].equals("200")){
		   	    				getTotalSize();
			   				}else{
			   					handler.sendEmptyMessageDelayed(1, 1500);
			   					appContext.errorCode = MSG_GETURL_FAIL;
			   					downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
			   				}
	            		}
					}else{
						handler.sendEmptyMessageDelayed(1, 1500);
						appContext.errorCode = MSG_GETURL_FAIL;
		   				downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
					}
				}else{
					handler.sendEmptyMessageDelayed(1, 1500);
					appContext.errorCode = MSG_GETURL_FAIL;//查询不到对应视频
					downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
				}
			}else{
				 message.obj = "登录信息获取失效，请重新登录或联系客服";
         	     handler.sendMessageDelayed(message, 1500);
	        	 appContext.errorCode = MSG_UNKNOWN_FAIL;
   				 downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
			}
		}else{
			// With no network the message goes out at once, and the status is WAITING_NETWORK
			// instead of DOWNLOAD_FAIL; message 2 does not restart the service.
			handler.sendEmptyMessage(2);
	        appContext.errorCode = MSG_NETWORK_DISCONNECT;
			downloadService.sendBroadcast(true,WAITING_NETWORK, downloadItem.getCoursewareId());
		}
	}
	/**
	 * 获取文件总大小
	 */
	private void getTotalSize(){
		if(UIUtils.isNetworkAvailable()){
			long totalSize =  downloadItem.getCoursewareTotal();
			// A stored positive total skips the network probe entirely.
			if(totalSize<=0){
				URL url;
				try {
					url = new URL(mDownloadUrl[1]);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
				        conn.setConnectTimeout(5000);  
				        conn.setRequestMethod("GET");  
				                    //根据响应获取文件大小  
				        totalSize = conn.getContentLength();
				        conn.disconnect();  
				} catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(2);
			        appContext.errorCode = MSG_SERVER_TIMEOUT;
				   	downloadService.sendBroadcast(true,DOWNLOAD_FAIL, downloadItem.getCoursewareId());
				   	
				   	Intent serviceIntent = new Intent(appContext, DownloadService.class);
					appContext.startService(serviceIntent);
					return;
				}
				if(totalSize<0){
					totalSize=0;
				}
				downloadItem.setCoursewareTotal(totalSize);
				// Persisting the total lets the next attempt at this item skip the size probe.
				dao.updataTotalSize(accountId+"", downloadItem.getCoursewareId()+"", totalSize);
			}
			// Runs whether the size was fetched here or already stored, so a stored total goes
			// straight to the resume offset.
			getFileDoneSize(1);
		}else {
	    	handler.sendEmptyMessage(2);
			appContext.errorCode = MSG_NETWORK_DISCONNECT;
	   		downloadService.sendBroadcast(true,WAITING_NETWORK, downloadItem.getCoursewareId());
		}
	}
	
	/**
	 * 获取已下载完成文件大小 
	 * @param retryCount 读取失败时剩余的重试次数
	 */
	private void getFileDoneSize(int retryCount) {
		File file = new File(downloadItem.getFilePath());
		long blockSize = 0;
		if (file.exists()) {
			try {
				FileInputStream fi = new FileInputStream(file);
				// For a regular file opened at position 0, available() reports the bytes already
				// on disk, which become the resume offset.
				blockSize = fi.available();
				AppLog.d(TAG, "blockSize = " + blockSize);
				fi.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
				if (retryCount > 0) {
					getFileDoneSize(0);
				}else {
					Log.d(TAG, "文件读取失败 --- " + e);
				    file.delete();
				}
			}
		}
		// Downloader resumes from doneSize, for example from byte 1048576 when 1 MiB of the file
		// is already on disk.
		downloadItem.setDoneSize(blockSize);
		startDownload();
	}
	
	/**
	 * 开始执行下载
	 */
	private void startDownload(){
		// Uses the URL element of the resolved pair; the Downloader singleton carries out the
		// actual transfer.
		Downloader.getInstance().updateDownloadParam(appContext, mDownloadUrl[1], downloadItem);
	}
}
