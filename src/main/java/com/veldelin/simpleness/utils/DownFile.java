/*
 * Two file helpers: one makes a directory path if it is missing, and the other streams an HTTP
 * response body into a local file in 8 KB chunks. The download reports success as a boolean
 * instead of throwing.
 */
package com.veldelin.simpleness.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:下载文件到本地（在线查看pdf时先下载到/netschool/temp）
 * 文件地址:com.veldelin.simpleness.utils.DownFile.java
 */
public class DownFile {

	/**
	 * @func 在sdcard上创建目录
	 * @param dir 目录的绝对路径
	 */
	public static File CreateSdCardPath(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			// mkdirs creates any missing parent directories too, and the File is returned whether
			// or not this succeeded.
			file.mkdirs();
		}
		return file;
	}

	/**
	 * @func 下载url指向的文件并保存到localPath（已存在的文件会被覆盖）
	 * @param url 文件地址
	 * @param localPath 本地保存路径
	 * @return 下载成功返回true
	 */
	public static boolean iniDownload(String url, String localPath) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 fails before the local file is opened, so an existing file
			// at localPath is left untouched.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(localPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// This runs after either return: the output is closed before the input, and the
			// connection is released last.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
	}
}
