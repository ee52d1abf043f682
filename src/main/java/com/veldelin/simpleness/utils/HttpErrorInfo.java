/*
 * Maps an exception message to an error code by its leading exception class name, and appends the
 * message to an error log file on external storage.
 */
package com.veldelin.simpleness.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class HttpErrorInfo {
public static int	CONNECTSUCCESS= 1;//连接成功
public static int	CONNECTTIMEOUT= 2;//网络请求连接超时
public static int	JSONEXCEPTION= 3;//json解析异常
public static int	HTTPHOSTCONNECT= 4;//HttpHostConnect异常
public static int	LOGINFAIL= 5;//异常
	
/**
 * Returns only the CONNECTTIMEOUT, JSONEXCEPTION or HTTPHOSTCONNECT value; any unmatched message,
 * even a non-network one, falls back to the timeout code.
 */
public static int ErrorInfo(String errormessage){
	int errorinfo = CONNECTTIMEOUT;
	if(errormessage.startsWith("org.apache.http.conn.ConnectTimeoutException")){
		errorinfo = CONNECTTIMEOUT;
	}else if(errormessage.startsWith("org.json.JSONException")){
		errorinfo = JSONEXCEPTION;
	}else if(errormessage.startsWith("org.apache.http.conn.HttpHostConnectException")){
		errorinfo = HTTPHOSTCONNECT;
	}
	File dirs = new File(Environment.getExternalStorageDirectory() + "/veldelin/"
			+ "error");// 创建多层文件夹目录
	if (!dirs.exists()) {
		dirs.mkdirs();
	}
	File file = new File(Environment.getExternalStorageDirectory() + "/veldelin/"
			+ "error", "errorinfo.txt");// 创建文件
	// If the directory could not be created, the stream constructor throws, which is caught here,
	// so the code is still returned.
	try {
		// 第二个参数意义是说是否以append方式添加内容
		FileOutputStream stream = new FileOutputStream(file, true);
		// Each call appends the raw message bytes in the platform default charset, adding nothing
		// between entries.
		stream.write(errormessage.getBytes());
		stream.close();
	} catch (Exception e) {
		// 写入错误日志失败时忽略
	}
	return errorinfo;
}
}
