/*
 * Opens downloaded PDF courseware. pdfDecode copies the stored file into a temp folder on external
 * storage, where decodedCopy undoes the header encryption when the download DAO says it was
 * applied. The copy is then handed to an external viewer with an ACTION_VIEW intent. delPDFDir
 * removes that temp folder recursively.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:离线pdf课件的解密与打开
 * 文件地址:com.veldelin.simpleness.utils.PdfUtils.java
 */
public class PdfUtils {

	//解密后的pdf所在的临时目录，与在线查看pdf时下载的位置相同
	private static final String PDF_DIR = "/netschool/temp";

	/**
	 * @func 把下载好的pdf解密到临时目录（/netschool/temp/temp.pdf），并交给第三方阅读器打开。
	 *       下载完成时Downloader用ASEncrypt以课件id的低8位异或了文件头，再异或一次即还原；下载文件本身保持加密。
	 * @param con 上下文
	 * @param path 下载好的pdf的路径
	 * @param downloadItem 下载项（账号id、课件id）
	 * @param dao 下载数据库，读取该课件是否已加密
	 * @throws Exception 文件读写失败，或没有能打开pdf的阅读器
	 */
	public static void pdfDecode(Context con, String path, DownloadItem downloadItem, DownloadDao dao)
			throws Exception {
		try {
			File dir = DownFile.CreateSdCardPath(Environment.getExternalStorageDirectory() + PDF_DIR);
			// Every call writes to the same temp.pdf, so opening another courseware overwrites the
			// previous copy. The account id becomes a String by concatenation to match the DAO's
			// string key.
			File pdf = decodedCopy(path, new File(dir, "temp.pdf"), downloadItem.getAccountid() + "",
					downloadItem.getCoursewareId(), dao);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK allows starting the viewer even when con is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
			con.startActivity(intent);// 交给第三方阅读器打开
		} finally {
			// The callers show a loading dialog before decoding and do not close it on success.
			DialogUtils.dismissLoading();
		}
	}

	/**
	 * @func 把下载好的课件复制到copy，该课件已加密时再以课件id的低8位异或一次文件头还原（pdf与离线视频共用）
	 */
	public static File decodedCopy(String path, File copy, String accountId, int coursewareId, DownloadDao dao)
			throws IOException {
		// The whole file is copied first and the copy is then changed in place, so the downloaded
		// original stays encrypted.
		FileInputStream in = new FileInputStream(path);
		FileOutputStream out = new FileOutputStream(copy);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		if (dao.getEncrypt(accountId, coursewareId + "")) {
			// The key is the low 8 bits of the id; for example, coursewareId 300 gives 300 & 0xff
			// = 44.
			ASEncrypt.FileEncrypt(copy.getAbsolutePath(), (char) (coursewareId & 0xff));
		}
		return copy;
	}

	/**
	 * @func 删除解密pdf用的临时目录
	 */
	public static void delPDFDir(Context con) {
		deleteDir(new File(Environment.getExternalStorageDirectory() + PDF_DIR));
	}

	/**
	 * Deletion is depth-first, so children are deleted before their directory, since File.delete
	 * fails on a non-empty directory. listFiles returns null for a plain file, which ends the
	 * recursion.
	 */
	private static void deleteDir(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		file.delete();
	}
}
