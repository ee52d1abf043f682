/*
 * Downloads the school logo found under "logoUrl" in SpUtils into the cachePhoto folder on
 * external storage, names it after "netschoolId", and then stops itself. The download runs on a
 * ThreadPoolUtil thread. If either preference is empty, the service stops at once. A completed
 * copy sets a flag in the "netschoolIds" preferences; for example, id 12 gives the file 12.jpg and
 * the key netschoolId_12.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIcoService extends Service {

	private AppContext appContext;
	private String netschoolId;
	private File sdCardPath;
	public static String splashScreenImagePath = Environment.getExternalStorageDirectory() + "/netschool/cachePhoto/" ;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		netschoolId = SpUtils.getInstance(appContext).get("netschoolId", "");
		final String logoUrl = SpUtils.getInstance(appContext).get("logoUrl", "");
		// mkdirs creates the whole directory chain on the first run.
		File file = new File(splashScreenImagePath);
		if(!file.exists()){
			file.mkdirs();
		}
		if (!TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(netschoolId)) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					getImageURI(splashScreenImagePath, logoUrl, netschoolId + ".jpg");
					// Stops the service once getImageURI returns, whether or not the download
					// worked, since getImageURI catches every exception.
					stopService(new Intent(DownloadIcoService.this, DownloadIcoService.class));
				}
			});
		}else {
			stopService(new Intent(DownloadIcoService.this, DownloadIcoService.class));
		}
	}
	public void getImageURI(String path, String url, String name) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			// A non-200 status throws into the catch below, so no file is copied and the flag
			// stays unset.
			if (conn.getResponseCode() != 200) {
				throw new RuntimeException("请求url失败");
			}
			InputStream inStream = conn.getInputStream();
			FileOutputStream outStream = new FileOutputStream(new File(path + "/" + name));
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
			//把  netschoolId_***  存入本地文件
			SharedPreferences mSharedPreferences = getSharedPreferences("netschoolIds", 0);          
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Written only after the whole response body has been copied to the file.
			editor.putBoolean("netschoolId_" + netschoolId, true);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
