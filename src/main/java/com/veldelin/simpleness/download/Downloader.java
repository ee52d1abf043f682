/*
 * Downloads one courseware file over HTTP into a local file and reports progress and the final
 * state through broadcasts. The download resumes from the byte count already stored on the item.
 * updateDownloadParam loads the item's URL, path, total size and done size into the single shared
 * instance, resets the status and error codes on the application context, and runs download on the
 * caller's thread. download streams into a RandomAccessFile until the item is paused, the context
 * flag asks for a stop, the stream ends or the total is reached. It then classifies the result and
 * calls itself again while retryCount is above zero, and its final pass broadcasts the outcome.
 */
package com.veldelin.simpleness.download;

import android.content.Intent;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.ASEncrypt;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Implementing DownloadConstant lets the status and message constants such as DOWNLOADING,
 * SUSPEND_DOWNLOAD and the MSG_ codes be used unqualified.
 */
public class Downloader implements DownloadConstant {
    
    private static final String TAG = "Downloader";
    
    private AppContext appContext;
    private String mDownloadUrl;
    private String mFilePath;
    /**
     * Total expected bytes; it is sent as the end query parameter, bounds the copy loop and is
     * compared against free disk space.
     */
    private long mFileSize;
    /**
     * Bytes written so far; it is both the seek offset into the local file and the start query
     * parameter, so each retry continues where the previous pass stopped.
     */
    private long mDoneSize;
    
    private DownloadItem downloadInfo;
    /**
     * Remaining automatic restarts, set to 3 per item; pause, stop and every recorded failure
     * force it to 0 so the finally block in download stops recursing.
     */
    private int retryCount;
    private int coursewareId;
    /**
     * Outcome sent in the final broadcast; it stays DOWNLOADING unless a success or failure is
     * recorded during the passes.
     */
    private int realStatus;
    /** 
     * 静态内部类实现单例模式
     */
    public static Downloader getInstance(){
        // The holder class is initialized on the first call, so the instance is created once under
        // the JVM's class-initialization lock.
        return Inner.downloader;
    }
    
    private static class Inner{
        static Downloader downloader = new Downloader();
    }
    
    /**
     * Blocks until every pass of download has finished; info must be non-null and its file path
     * must have a parent directory.
     */
    public void updateDownloadParam(
            final AppContext appContext, final String urlstr,
            DownloadItem info) {
        this.appContext = appContext;
        this.mDownloadUrl = urlstr;
        this.downloadInfo = info;
        this.coursewareId = info.getCoursewareId();
        this.mFileSize = info.getCoursewareTotal();
        this.mFilePath = info.getFilePath();
        this.mDoneSize = info.getDoneSize();
        // Parent directories are created first because RandomAccessFile cannot create missing
        // directories.
        File outFile = new File(mFilePath);
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        // Clears flags left by a previous item; a leftover STOP_DOWNLOADING would end this item's
        // loop before the first chunk is read.
        appContext.statuFlag = -1;
        appContext.errorCode = -1;
        // Three retries allow up to four passes in total.
        this.retryCount = 3;
        this.realStatus = DOWNLOADING;
        download();
    }
    
    /**
     * Only the item currently loaded is affected; the copy loop checks the status before each
     * read, so the pause takes effect after the chunk in progress.
     */
    public void pauseDownload(int coursewareId){
        if(downloadInfo != null){
            if(downloadInfo.getCoursewareId() == coursewareId){
                AppLog.d(TAG, "pause ....");
                downloadInfo.setDownloadStatu(SUSPEND_DOWNLOAD);
            }
        }
    }
    
    
    private void download(){
        HttpURLConnection conn = null;
        RandomAccessFile outFile = null;
        InputStream is = null;
        if(UIUtils.isNetworkAvailable()){
            try {
                AppLog.d(TAG, Thread.currentThread().getName() + "开始下载...");
                if (TextUtils.isEmpty(mDownloadUrl)) {
                    updateDownloadFail(MSG_GETURL_FAIL);
                    return;
                }
                if (!mDownloadUrl.contains("?")) {
                    mDownloadUrl = mDownloadUrl + "?";
                } else if(mDownloadUrl.lastIndexOf("?") != mDownloadUrl.length() -1 && mDownloadUrl.lastIndexOf("&") != mDownloadUrl.length() -1) {
                    mDownloadUrl = mDownloadUrl + "&";
                }
                
                // With 5000 of 20000 bytes done, the request ends in start=5000&end=20000.
                URL url = new URL(mDownloadUrl + "start=" + mDoneSize + "&end=" + mFileSize);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("GET");
                
                // Free space is compared with the full file size, not the remaining bytes, and the
                // check runs before the connection is opened.
                if(!checkSpace()){
                    updateDownloadFail(MSG_NO_SPACE);
                    return;
                }
                conn.setRequestProperty("User-Agent", "ableskyapp");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.connect();
                
                // The response code is only logged; any code that still yields an input stream is
                // written to the file.
                int code = conn.getResponseCode();
                Log.d(TAG, "request upgrade file code = " + code);
                is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 1024];
                // Mode "rwd" writes file content to storage synchronously, and the seek puts new
                // bytes right after those already saved.
                outFile = new RandomAccessFile(mFilePath, "rwd");
                outFile.seek(mDoneSize);
                int len;
                int downSpeed = 0;
                long elapsedTime;
                long startTime =System.currentTimeMillis();
                while ((downloadInfo.getDownloadStatu() != SUSPEND_DOWNLOAD && appContext.statuFlag != STOP_DOWNLOADING) && (len = is.read(buffer)) != -1
                        && mDoneSize < mFileSize) {
                    outFile.write(buffer, 0, len);
                    mDoneSize += len;
                    downSpeed += len;
                    elapsedTime = System.currentTimeMillis() - startTime;
                    // Speed is bytes divided by whole elapsed seconds: 3,000,000 bytes over 1,500
                    // ms gives 3,000,000 / 1 = 3,000,000 per second.
                    if(elapsedTime >=1000){
                        sendBroadcast(downSpeed/((int)(elapsedTime/1000)), false, DOWNLOADING);
                        startTime = System.currentTimeMillis();
                        downSpeed=0;
                    }
                }
                // A user pause or stop is not an error, so retries are cancelled and realStatus
                // keeps its current value.
                if (downloadInfo.getDownloadStatu() == SUSPEND_DOWNLOAD || appContext.statuFlag == STOP_DOWNLOADING) {
                    retryCount = 0;
                } 
                // 剩余不足100字节时视为已下载完
                else if(mFileSize - mDoneSize >= 0 && mFileSize - mDoneSize <= 99) {
                    // 类型为0的课件补齐剩余字节,其他类型必须大小完全一致
                    if(downloadInfo.getCoursewareType() == 0){
                        // For total 10,000 and done 9,950, 50 zero bytes are written and done
                        // becomes 10,000.
                        int minusSize = (int) (mFileSize -mDoneSize);
                        byte[] minusBuffer = new byte[minusSize];
                        outFile.write(minusBuffer, 0, minusBuffer.length);
                        mDoneSize += minusSize;
                        Log.d(TAG, "---已完成---" + mDoneSize +"---总长度---"+mFileSize+"---相差---"+(mFileSize-mDoneSize));
                    } else if(mFileSize != mDoneSize){
                        exceptionHandling(conn, outFile, is, MSG_SERVER_TIMEOUT);
                        return;
                    }
                    if(mFileSize - mDoneSize >= 0 && mFileSize - mDoneSize <= 99){
                        retryCount = 0;
                        realStatus = DOWNLOAD_SUCCESS;
                        if (!downloadInfo.isEncrypt()) {
                            // The encryption receives the low 8 bits of the courseware id as a
                            // char; for id 300 that is 300 & 0xff = 44.
                            ASEncrypt.FileEncrypt(mFilePath, (char)(coursewareId & 0xff));
                        }
                        AppLog.d(TAG, Thread.currentThread().getName() + "下载成功");
                    }else{
                        updateDownloadFail(MSG_NETWORK_DISCONNECT);
                    }
                } else if(retryCount < 0){
                    AppLog.d(TAG, Thread.currentThread().getName() + "下载失败");
                } else {
                    // 探测网络是否可用
                    Log.i(TAG, "剩余重试次数 ---" + retryCount);
                    // A return here still runs this block's finally and then the outer finally,
                    // which retries while retryCount is above zero, so reachable network plus
                    // remaining retries means another pass.
                    try {   
                        URL probeUrl = new URL("http://www.baidu.com");    
                        HttpURLConnection con = (HttpURLConnection) probeUrl.openConnection();   
                        con.setReadTimeout(15000);   
                        con.setConnectTimeout(15000);    
                        AppLog.d(TAG, "request upgrade file code = " + con.getResponseCode());
                        if(con.getResponseCode() == 200 && retryCount > 0){
                            return;
                        }else if(con.getResponseCode() == 200){
                            updateDownloadFail(MSG_SERVER_TIMEOUT);
                        }else{
                            updateDownloadFail(MSG_NETWORK_DISCONNECT);
                        }
                    } catch (Exception ex) {
                        updateDownloadFail(MSG_NETWORK_DISCONNECT);
                        ex.printStackTrace();
                    } finally {
                        shutdownConnect(conn,outFile,is);
                    }
                    AppLog.d(TAG, Thread.currentThread().getName() + "下载失败");
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                exceptionHandling(conn, outFile, is, MSG_SERVER_TIMEOUT);
                return;
            } catch (InterruptedIOException e) {
                retryCount = 0;
                appContext.statuFlag = STOP_DOWNLOADING;
            } catch (IOException e) {
                e.printStackTrace();
                // A full disk is recognized only by the exception message text.
                if(e.getMessage() != null && e.getMessage().contains("No space left on device")){
                    updateDownloadFail(MSG_NO_SPACE);
                    return;
                }else{
                    exceptionHandling(conn, outFile, is, MSG_SERVER_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 不同设备磁盘空间不足时抛出的异常不同,需再次检查空间
                if(!checkSpace()){
                    updateDownloadFail(MSG_NO_SPACE);
                    return;
                }else{
                    exceptionHandling(conn, outFile, is, MSG_UNKNOWN_FAIL);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "Throwable ... " + e);
                exceptionHandling(conn, outFile, is, MSG_UNKNOWN_FAIL);
            } finally {
                AppLog.d(TAG, "errorCode = " + appContext.errorCode);
                shutdownConnect(conn,outFile,is);
                // 还有重试次数则重新下载
                if(retryCount > 0){
                    retryCount--;
                    // Each retry is a new call that rebuilds the request from the current
                    // mDoneSize.
                    download();
                }else{
                    AppLog.d(TAG,"pause = " + downloadInfo.getDownloadStatu());
                    // A paused item sends no final broadcast; the flag is cleared and
                    // DownloadService is started.
                    if(downloadInfo.getDownloadStatu() == SUSPEND_DOWNLOAD){
                        appContext.statuFlag = -1;
                        appContext.startService(new Intent(appContext,DownloadService.class));
                        return;
                    }else{
                        AppLog.d(TAG,"statuFlag = " + appContext.statuFlag);
                        // A stop with network present broadcasts STOP_DOWNLOADING and does not
                        // start the service; without network the code falls through to
                        // WAITING_NETWORK.
                        if(appContext.statuFlag == STOP_DOWNLOADING){
                            appContext.statuFlag = -1;
                            if (UIUtils.isNetworkAvailable()) {
                                sendBroadcast(0,true,STOP_DOWNLOADING);
                                return;
                            }
                        }
                        AppLog.d(TAG,"realStatus = " + realStatus);
                        // 没网络且未下载完成时暂停下载
                        if(!UIUtils.isNetworkAvailable() && realStatus != DOWNLOAD_SUCCESS){
                            sendBroadcast(0,true, WAITING_NETWORK);
                        }else{
                            sendBroadcast(0,true,realStatus);
                            // realStatus is 4 after a success and 3 after a failure of this
                            // item; updateDownloadParam resets it to 0 for each item.
                            appContext.startService(new Intent(appContext,DownloadService.class));
                        }
                    }
                }
            }
        }else{
            // With no network at the start there is no retry and no service start, only a
            // WAITING_NETWORK broadcast.
            appContext.errorCode = MSG_NETWORK_DISCONNECT;
            sendBroadcast(0,true,WAITING_NETWORK);
        }
    }
    
    /**
     * 下载出现异常的情况处理
     */
    private void exceptionHandling(
            HttpURLConnection conn, RandomAccessFile outFile,
            InputStream is,int exceptionCode) {
        // Probes an outside HTTP URL to tell a server problem from a lost connection; if it is
        // reachable and retries remain, realStatus is left alone so the caller's finally retries.
        try {   
            URL probeUrl = new URL("http://www.baidu.com");    
            HttpURLConnection con = (HttpURLConnection) probeUrl.openConnection();   
            con.setReadTimeout(15000);   
            con.setConnectTimeout(15000);    
            AppLog.d(TAG, "request upgrade file code = " + con.getResponseCode());
            if(con.getResponseCode() == 200 && retryCount > 0){
                return;
            }else if(con.getResponseCode() == 200 && ((float)mDoneSize / mFileSize) >= 0.99 && mFileSize - mDoneSize <= 99){
                if(downloadInfo.getCoursewareType() == 0){
                    // As in download(), only a gap of at most 99 bytes is filled with zero bytes.
                    int minusSize = (int) (mFileSize -mDoneSize);
                    byte[] minusBuffer = new byte[minusSize];
                    outFile.write(minusBuffer, 0, minusBuffer.length);
                    mDoneSize += minusSize;
                }else if(mFileSize != mDoneSize){
                    updateDownloadFail(exceptionCode);
                    return;
                }
                
                if(mFileSize - mDoneSize >= 0 && mFileSize - mDoneSize <= 99){
                    realStatus = DOWNLOAD_SUCCESS;
                    if (!downloadInfo.isEncrypt()) {
                        ASEncrypt.FileEncrypt(mFilePath, (char)(coursewareId & 0xff));
                    }
                    AppLog.d(TAG, Thread.currentThread().getName() + "重试下载成功");
                }else{
                    updateDownloadFail(MSG_NETWORK_DISCONNECT);
                }
            }else if(con.getResponseCode() == 200){
                updateDownloadFail(exceptionCode);
            }else{
                updateDownloadFail(MSG_NETWORK_DISCONNECT);
            }
        } catch (Exception ex) {
            updateDownloadFail(MSG_NETWORK_DISCONNECT);
            ex.printStackTrace();
        } finally {
            // Closes the download resources whatever the probe decided.
            shutdownConnect(conn,outFile,is);
        }
    }
    
    /**
     * 进行磁盘空间验证
     */
    private boolean checkSpace() {
        boolean canDownPkg = false;
        try {
            String filePath = mFilePath;
            // Free space is read for the directory part of the path, cut at the last "/".
            filePath = filePath.substring(0, filePath.lastIndexOf("/"));
            StatFs statFs = new StatFs(filePath);
            long blockSize = statFs.getBlockSize();
            long leftSpace = blockSize * statFs.getAvailableBlocks();
            AppLog.i(TAG, filePath + " total avaliable used space : " + leftSpace);
            AppLog.i(TAG, "ugprade zip file size : " + mFileSize);

            // Must be strictly greater: 4096-byte blocks with 1,000 available give 4,096,000,
            // which is not enough for a 4,096,000-byte file; any exception also returns false,
            // which callers report as no space.
            if (leftSpace > mFileSize) {
                canDownPkg = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "check avaliable space failed ..." + e);
        }
        return canDownPkg;
    }
    
    /**
     * 更新下载失败的信息
     */
    private void updateDownloadFail(int errorstatu) {
        // Ends retries, marks the item failed and records the code on the shared context, where a
        // later call overwrites an earlier code.
        retryCount = 0;
        realStatus = DOWNLOAD_FAIL;
        appContext.errorCode = errorstatu;
    }
    
    /**
     * 发送广播通知课件下载进行更新
     */
    private void sendBroadcast(int downloadspeed, boolean isDownloadCompleted, int realStatus){
        Intent intent = new Intent();
        intent.setAction("com.veldelin.simpleness.update.receiver");
        intent.putExtra("TotalSize", mFileSize);
        intent.putExtra("DoneSize", mDoneSize);
        intent.putExtra("DownSpeed", downloadspeed);
        intent.putExtra("DownloadComplete", isDownloadCompleted);
        intent.putExtra("RealStatus", realStatus);
        intent.putExtra("CoursewareId", coursewareId);
        appContext.sendBroadcast(intent);
    }
    
    /**
     * 关闭连接
     */
    private void shutdownConnect(HttpURLConnection conn,RandomAccessFile outFile,InputStream is){
        // Each resource may be null when the failure happened before it was opened; errors on
        // close are ignored.
        if (conn != null) {
            conn.disconnect();
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e) {
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
