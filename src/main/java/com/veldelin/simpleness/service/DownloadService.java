/*
 * Feeds a single download worker thread from DownloadDao. On each start command, when the user is
 * logged in, it stores any courses and coursewares passed in the intent. It then picks one
 * courseware in status "0", or failing that status "1", for this account and netschoolId, and
 * hands it to the DownloadRunnable singleton via updateData. Finally it starts, recreates or
 * interrupts the worker. Progress goes out on the update receiver action and bare status codes on
 * the update.ui action, both read by UpdateProgressReceiver. START_STICKY is returned on every
 * path.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.DownloadRunnable;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.SpUtils;

import java.util.ArrayList;

public class DownloadService extends Service implements DownloadConstant{
    private static final String TAG = "DownloadService";
    private AppContext appContext;
    private DownloadDao dao;
    private int accountId;
    private int orgId;
    private ArrayList<DownloadTask> courseList;
    private ArrayList<DownloadItem> coursewareList;
    private DownloadItem downloadItem = null;
    private boolean allPause = false;
    /**
     * Only one worker exists at a time. A TERMINATED thread is replaced because a Java thread
     * cannot be restarted.
     */
    private Thread thread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.d(TAG, "Create Service .......");
        appContext = (AppContext) getApplication();
        dao = new DownloadDao(this);
        appContext.statuFlag = -1;
        // The thread is created here but started only from onStartCommand, after updateData has
        // handed the runnable an item.
        if (null == thread) {
            thread = new Thread(DownloadRunnable.getInstance());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (appContext.isLogin()) {
            accountId = appContext.userInfo.accountid;
            // netschoolId is stored as a string. The default "-1" parses to -1, and a non-numeric
            // stored value throws NumberFormatException.
            orgId = Integer.parseInt(SpUtils.getInstance(appContext).get("netschoolId", "-1"));
            if (null != intent) {
                // A school switch only broadcasts UI code 6 and hands control back to AppContext;
                // any lists in the intent are ignored.
                if (intent.getBooleanExtra("SwitchNetSchool", false)) {//切换网校引起的service执行
                    sendBroadcastToUI(6);
                    appContext.judgeDownloadService(this);
                    return START_STICKY;
                }
                if (null != intent.getSerializableExtra("courselist")) {
                    courseList = (ArrayList<DownloadTask>) intent.getSerializableExtra("courselist");
                } else {
                    courseList = new ArrayList<>();
                }
                if (null != intent.getSerializableExtra("coursewarelist")) {
                    coursewareList = (ArrayList<DownloadItem>) intent.getSerializableExtra("coursewarelist");
                } else {
                    coursewareList = new ArrayList<>();
                }
                allPause = intent.getBooleanExtra("allPause", false);
            } else {
                // A sticky restart delivers a null intent. Nothing new is queued, and courseList
                // and allPause keep their previous values.
                coursewareList = new ArrayList<>();
            }
            if (coursewareList.size() > 0) {
                // Only the first item's course id is checked, so every courseware in one intent is
                // treated as part of one course. Course rows are added only when that course has
                // no coursewares for this account yet.
                boolean hasCoursewareAtCourse = dao.hasCoursewareAtCourse(accountId + "", coursewareList.get(0).getCourseId() + "");
                if (hasCoursewareAtCourse) {
                    dao.addCoursewareInfo(coursewareList);
                } else {
                    dao.addCourseInfo(courseList);
                    dao.addCoursewareInfo(coursewareList);
                }
                // UI code -2 follows each non-empty enqueue.
                sendBroadcastToUI(-2);
            }
            AppLog.d(TAG, "service .... " + orgId + "/" + accountId);
            boolean hasWaitCoursewareList = dao.countCoursewareInStatus(accountId + "", orgId + "", "0") > 0;
            if (hasWaitCoursewareList) {
                // A worker already in RUNNABLE is left alone, and no new item is picked.
                if (thread.getState() == Thread.State.RUNNABLE) {
                    AppLog.d(TAG, "RUNNABLE ...... ");
                    return START_STICKY;
                } else {
                    boolean handleResult = getOneCoursewareInfo(0, 1);
                    if (!handleResult) {
                        return START_STICKY;
                    }
                }
            } else {
                // With no status "0" rows, status "1" rows are taken up instead. With neither, the
                // command ends, broadcasting UI code 2 only when allPause was set.
                boolean hasDownloadCoursewareList = dao.countCoursewareInStatus(accountId + "", orgId + "", "1") > 0;
                if (!hasDownloadCoursewareList) {
                    if (allPause) {
                        sendBroadcastToUI(2);
                    }
                    return START_STICKY;
                } else {
                    boolean handleResult = getOneCoursewareInfo(1, 1);
                    if (!handleResult) {
                        return START_STICKY;
                    }
                }
            }
            // downloadItem was set by getOneCoursewareInfo just above.
            DownloadRunnable.getInstance().updateData(this, appContext, accountId, downloadItem, dao);
            AppLog.d(TAG, "thread:State = " + thread.getState());
            // A NEW thread is started and a TERMINATED one is replaced. Any other state gets an
            // interrupt after a 5 ms sleep on the calling thread; this covers waiting or blocked
            // threads, and RUNNABLE ones when the status "1" path led here.
            if (thread.getState() == Thread.State.NEW) {
                if (!thread.isAlive()) {
                    thread.start();
                }
            } else if (thread.getState() == Thread.State.TERMINATED) {
                thread = new Thread(DownloadRunnable.getInstance());
                thread.start();
            } else {
                try {
                    Thread.sleep(5);
                    thread.interrupt();
                } catch (Exception e) {
                    Log.d(TAG, "sleep error...");
                    e.printStackTrace();
                }
            }
        } else {
            // Not logged in, so UI code 6 is broadcast and statuFlag is set to 6, the value
            // onDestroy also writes.
            sendBroadcastToUI(6);
            appContext.statuFlag = 6;
        }
        return START_STICKY;
    }

    /**
     * Loads the first courseware with the given status and, if one is found, broadcasts its sizes
     * with DownloadComplete true and RealStatus 0. count allows one retry: a miss with count 1
     * repeats the query with count 0, and a miss with count 0 logs and returns false.
     */
    private boolean getOneCoursewareInfo(int status, int count) {
        AppLog.d(TAG, "getOne:status = " + status);
        downloadItem = dao.getCourseware(accountId + "", orgId + "", status + "");
        if (downloadItem != null) {
            sendBroadcast(true, 0, downloadItem.getCoursewareId());
        } else {
            if (count > 0) {
                getOneCoursewareInfo(status, 0);
            } else {
                Log.d(TAG, "exception。。。can not find" + status + "data status");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends only a RealStatus code on the update.ui action; UpdateProgressReceiver passes it to
     * its UpdateUIListener.
     */
    private void sendBroadcastToUI(int realStatus) {
        Intent intent = new Intent();
        intent.setAction("com.veldelin.simpleness.update.ui.receiver");
        intent.putExtra("RealStatus", realStatus);
        sendBroadcast(intent);
    }

    /**
     * Overloads Context.sendBroadcast. It reads sizes from the downloadItem field, so that field
     * must be non-null before the call. DownSpeed is sent as an int 0.
     */
    public void sendBroadcast(boolean downloadComplete, int realStatus, int coursewareid) {
        Intent intent = new Intent();
        intent.setAction("com.veldelin.simpleness.update.receiver");
        intent.putExtra("TotalSize", downloadItem.getCoursewareTotal());
        intent.putExtra("DoneSize", downloadItem.getDoneSize());
        intent.putExtra("DownSpeed", 0);
        intent.putExtra("DownloadComplete", downloadComplete);
        intent.putExtra("RealStatus", realStatus);
        intent.putExtra("CoursewareId", coursewareid);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        appContext.statuFlag = 6; //停止下载标志
        // Closes the database of the DownloadDao created in onCreate.
        dao.closeDb();
        super.onDestroy();
    }
}
