/*
 * Watches the app's main process. After a 1 s delay, a Timer checks every 3 s whether a process
 * named after the package is running. If it is not, the timer calls stop, which stops
 * CheckOnlineService, UpdateService, DownloadService and this service, then kills its own process.
 * The binder stub returned by onBind also offers start, which relaunches the app's launch
 * activity.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service{
	
	public static final String TAG = "NotificationService";
	private String Process_Name = "com.veldelin.simpleness.activity";
	private Context mContext;
	Timer timer = new Timer();
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Process_Name = getPackageName();
		AppLog.d(TAG, Process_Name);
		timer.schedule(task, 1000, 3000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder)notificationService;
	}
	
	private INotificationService  notificationService = new INotificationService.Stub() {
		
		@Override
		public void stop() throws RemoteException {

			AppLog.d(TAG, "kill ..........");
			Intent checkIntent = new Intent(NotificationService.this.getBaseContext(),CheckOnlineService.class);
			stopService(checkIntent);
			
			Intent updateIntent = new Intent(NotificationService.this.getBaseContext(),UpdateService.class);
			stopService(updateIntent);
			
			Intent downloadIntent = new Intent(NotificationService.this.getBaseContext(),DownloadService.class);
			stopService(downloadIntent);
			NotificationService.this.stopSelf();
			// myPid is the process running this service, so this ends the timer along with
			// everything else in that process.
			android.os.Process.killProcess(android.os.Process.myPid()); 
			System.exit(0);
		}
		
		@Override
		public void start() throws RemoteException {
			PackageManager pm = getBaseContext().getPackageManager();
			// Process_Name holds the package name here, so this is the app's launcher intent.
			// CLEAR_TOP brings an existing instance forward by clearing the activities above it.
			Intent i = pm.getLaunchIntentForPackage(Process_Name);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};
	
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			// Runs on the Timer thread every 3 s; stop is reached only when the main process is
			// missing.
			boolean isRun = UIUtils.isProessRunning(mContext, Process_Name);
			if(!isRun){
				try {
					notificationService.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed, and onCreate then
		// restarts the 3 s check.
		return Service.START_STICKY; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (timer != null) {
        	timer.cancel();
        	timer = null;
        }
	}

}
