/*
 * Runs either an update check or an APK download on the shared ThreadPoolUtil pool. Every outcome
 * comes back to the main thread through one Handler, which shows the dialog, toast or notification
 * and stops the service. Worker threads share state with the handler only through the update array
 * and the message codes they send. downloadApk must create the notification manager and builder
 * before its worker starts, because only the download path sends progress messages that use them.
 */
package com.veldelin.simpleness.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.simpleness.dialog.UpdateDialog;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新服务
 * serviceType = "check_update"：读取更新配置文件，有新版本时弹出UpdateDialog（isfromSetting时没有新版本也提示）；
 * 其他（"Update"或只带apkName）：下载apkName到SD卡veldelin目录，通知栏（id 0）显示进度，下载完成后请求系统安装。
 */
public class UpdateService extends Service {
	private static final int NOTIFICATION_ID = 0;
	/**
	 * Filled by the check worker with the parsed update config. Only element 0 is read here, as
	 * the remote version code, and the whole array is passed to UpdateDialog.
	 */
	private String[] update;
	/**
	 * Set on each start. When true, check results also dismiss the loading dialog and report "no
	 * update" or failure by toast.
	 */
	private boolean isfromSetting = false;
	private NotificationManager notificationManager;
	private Notification.Builder builder;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the service, the
	 * main thread; starting activities and showing toasts from it is therefore allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS://检查完成
				if (isfromSetting) {
					DialogUtils.dismissLoading();
				}
				try {
					// Example: installed versionCode 12 against update[0] "13" opens UpdateDialog,
					// while "12" or lower falls through to the up-to-date toast. A non-numeric or
					// missing entry throws, is printed, and the service still stops.
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					if (versionCode < Integer.parseInt(update[0])) {
						Intent intent = new Intent(UpdateService.this, UpdateDialog.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("updateContent", update);
						startActivity(intent);
						// This break skips stopSelf, so the service keeps running after it starts
						// the dialog.
						break;
					}
					if (isfromSetting) {
						ToastUtils.makeTip(UpdateService.this, "当前已经是最新版本!", Toast.LENGTH_SHORT, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopSelf();
				break;
			case HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL://检查失败
				if (isfromSetting) {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(UpdateService.this, "检查失败", Toast.LENGTH_SHORT);
				}
				stopSelf();
				break;
			case 110://下载进度
				// The max of 100 matches the 0 to 100 percentages that the download loop sends in
				// arg1.
				builder.setProgress(100, msg.arg1, false);
				builder.setContentText(msg.arg1 + "%");
				notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
				break;
			case 111://下载完成，请求安装
				// The progress notification is removed before the file is handed to the installer.
				notificationManager.cancel(NOTIFICATION_ID);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// msg.obj carries the downloaded File; the APK MIME type lets the system package
				// installer open it.
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				startActivity(intent);
				stopSelf();
				break;
			case 112://下载失败
				notificationManager.cancel(NOTIFICATION_ID);
				ToastUtils.makeText(UpdateService.this, "新版本下载失败", Toast.LENGTH_SHORT);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there are no extras to act on, so the service does nothing.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		isfromSetting = intent.getBooleanExtra("isfromSetting", false);
		// Any serviceType other than check_update, including none, takes the download path, which
		// relies on the apkName extra.
		if ("check_update".equals(intent.getStringExtra("serviceType"))) {
			checkUpdate();
		} else {
			downloadApk(intent.getStringExtra("apkName"));
		}
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service to redo the work.
		return START_NOT_STICKY;
	}

	/** 请求更新配置文件并解析 */
	private void checkUpdate() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(UrlHelper.updateUrl).openConnection();
					// Timeouts keep an unresponsive server from holding a pool thread
					// indefinitely; a timeout lands in the catch and reports failure.
					con.setConnectTimeout(5000);
					con.setReadTimeout(10000);
					if (con.getResponseCode() == 200) {
						// update is assigned before the message is sent, so the handler sees the
						// parsed array when it runs.
						update = XmlUtil.updateXml(con.getInputStream());
						handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS);
					} else {
						handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		});
	}

	/** 下载新版本安装包 */
	private void downloadApk(final String apkName) {
		// Set here on the calling thread, before the worker is queued, because the progress
		// messages it later sends use both.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载新版本")
				.setOngoing(true);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(UrlHelper.UPDATEAPK_URL_HEADER + apkName).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					if (con.getResponseCode() != 200) {
						handler.sendEmptyMessage(112);
						return;
					}
					// getContentLength returns -1 when the server gives no length. In that case
					// progress stays 0 and is posted once.
					int total = con.getContentLength();
					// Files go to a folder under the external storage root; mkdirs does nothing
					// when the folder already exists.
					File dir = new File(Environment.getExternalStorageDirectory() + "/veldelin/");
					dir.mkdirs();
					File apk = new File(dir, apkName);
					InputStream is = con.getInputStream();
					OutputStream os = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					// lastProgress starts at -1 so the first computed value, even 0, is posted.
					int len, count = 0, lastProgress = -1;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						count += len;
						// The 100L makes the product a long so large files do not overflow an int.
						// For example, 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 =
						// 25.
						int progress = total > 0 ? (int) (count * 100L / total) : 0;
						// Posting only on change limits updates to at most 101 (0 to 100) for a
						// known length, instead of one per 8 KB read.
						if (progress != lastProgress) {
							lastProgress = progress;
							handler.obtainMessage(110, progress, 0).sendToTarget();
						}
					}
					os.close();
					is.close();
					// Sent only after both streams are closed, so the installer receives a fully
					// written file.
					handler.obtainMessage(111, apk).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		});
	}
}
