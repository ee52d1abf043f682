/*
 * Receives the two broadcast actions DownloadService sends and forwards their extras to listeners
 * set by the caller. Progress broadcasts go to UpdateProgressListener, and status-only broadcasts
 * go to UpdateUIListener. Missing extras default to 0 or false. The receiver holds one listener of
 * each kind, and each must be set before its broadcast arrives, since the forwarding methods call
 * it with no null check.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateProgressReceiver extends BroadcastReceiver {

	/**
	 * Must match the action strings used in DownloadService.sendBroadcast and sendBroadcastToUI.
	 */
	public static final String DOWNLOAD_UPDATE_RECEIVER = "com.veldelin.simpleness.update.receiver";
	
	public static final String DOWNLOAD_UPDATE_UI_RECEIVER = "com.veldelin.simpleness.update.ui.receiver";

	public static final String MESSAGE_TOTAL = "TotalSize";

	public static final String MESSAGE_DONE = "DoneSize";

	public static final String MESSAGE_SPEED = "DownSpeed";

	public static final String MESSAGE_IS_COMPLETE = "DownloadComplete";
	
	public static final String MESSAGE_REAL_STATUS = "RealStatus";
	
	public static final String MESSAGE_COURSEWAREID = "CoursewareId";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if (action.equals(DOWNLOAD_UPDATE_RECEIVER)) {
			// Read as a long; an extra stored under another type yields the default 0.
			long totalSize = intent.getLongExtra(MESSAGE_TOTAL, 0);
			long done = intent.getLongExtra(MESSAGE_DONE, 0);
			int speed = intent.getIntExtra(MESSAGE_SPEED, 0);
			boolean isComplete = intent.getBooleanExtra(MESSAGE_IS_COMPLETE,
					false);
			int realStatus = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
			int coursewareid = intent.getIntExtra(MESSAGE_COURSEWAREID, 0);
			//当接收接受到广播消息之后，调用updateProgress方法
			UpdateProgress(context, totalSize, done, speed, isComplete, realStatus, coursewareid);
		} else if (action.equals(DOWNLOAD_UPDATE_UI_RECEIVER)) {
			int realStatus = intent.getIntExtra(MESSAGE_REAL_STATUS, 0);
			UpdateUI(context, realStatus);
		}

	}

	//更新下载进度以及回调接口
	private void UpdateProgress(Context context, long totalSize, long done,
			int speed, boolean isComplete, int realStatus, int coursewareid) {
		mUpdateProgressListener.updateProgress(totalSize, done, speed,
				isComplete, realStatus, coursewareid);
	}

	private UpdateProgressListener mUpdateProgressListener;

	public interface UpdateProgressListener {

		public void updateProgress(long totalSize, long done, int speed,
				boolean isComplete, int realStatus, int coursewareid);
	}

	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setDownloadProgressListener(UpdateProgressListener updateProgressListener){
		mUpdateProgressListener = updateProgressListener;
	}
	
	
	//更新UI逻辑
	private void UpdateUI(Context context, int realStatus) {
		mUpdateUIListener.updateUI(realStatus);
	}

	private UpdateUIListener mUpdateUIListener;

	public interface UpdateUIListener {
		public void updateUI(int realStatus);
	}

	/**
	 * Only the listener set last receives updateUI calls.
	 */
	public void setDownloadUIListener(UpdateUIListener updateUIListener) {
		mUpdateUIListener = updateUIListener;
	}	
}
