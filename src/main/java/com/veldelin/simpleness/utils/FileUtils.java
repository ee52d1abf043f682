/*
 * Holds a Context to resolve the app's storage directories. writeImage saves a Bitmap as JPEG
 * there, and deleteFile removes a file by its absolute path.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:文件工具类（保存头像图片、删除文件）
 * 文件地址:com.veldelin.simpleness.utils.FileUtils.java
 */
public class FileUtils {

	private Context mContext;

	public FileUtils(Context con) {
		this.mContext = con;
	}

	/**
	 * @func 把图片以JPEG格式保存到应用的图片目录（有SD卡时为外部存储的Pictures目录，否则为内部files目录），
	 *       即MyselfFragment上传头像时读取的位置
	 * @param bitmap 图片
	 * @param fileName 文件名，如portrait.jpg
	 * @param quality 压缩质量 0-100
	 * @return 保存后的文件
	 */
	public File writeImage(Bitmap bitmap, String fileName, int quality) {
		File dir;
		// When external storage is mounted, the app-specific Pictures folder is used; otherwise
		// the internal files directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} else {
			dir = mContext.getFilesDir();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// quality ranges from 0 to 100. A write error is only printed, and the File is
			// returned anyway.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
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
		return file;
	}

	/**
	 * @func 删除文件
	 * @param absPath 文件的绝对路径
	 */
	public boolean deleteFile(String absPath) {
		File file = new File(absPath);
		// Returns false if the path does not exist or if delete fails, for example on a non-empty
		// directory.
		return file.exists() && file.delete();
	}
}
