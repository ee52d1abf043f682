/*
 * XORs the first up to 1000 bytes of a file in place with the low byte of a char key, so a second
 * run with the same key restores them.
 */
package com.veldelin.simpleness.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 加密
 * 
 */
public class ASEncrypt {

	// RandomAccessFile是java提供的对文件内容的访问，它提供许多方法来操作文件，读取的同时也能写文件。
	public static void FileEncrypt(String filePath, char key)
			throws IOException {
		try {
			RandomAccessFile f = new RandomAccessFile(
					new File(filePath), "rw");// 建立一个可读写的文件对象
			f.seek(0);
			// Stops at 1000 bytes or at the end of file, whichever comes first, so an empty file
			// is left untouched.
			for (int i = 0; i < 1000 && i < f.length(); i++) {
				f.seek(i);
				char buf = (char) f.read();
				f.seek(i);
				f.write(buf ^ key);// 写入加密后的内容处
			}
			f.seek(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
