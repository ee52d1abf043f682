/*
 * Runs a background session watchdog. A Timer calls getIsOut on its own thread, first 5 s after
 * onCreate and then every 20 s, while appContext reports a login. getIsOut posts what 2 when the
 * cookie is overdue and what 3 when the user was kicked. The handler re-logs in with the stored
 * username and password through JsonParse.login, passing itself along, and treats cases 1 and -1
 * as the login outcome. A failed re-login and a kick both end in clearData, which wipes the
 * session and opens LoginActivity. keepService starts NotificationService through a local binder
 * stub whenever the ":push" process is missing.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 1.用户被踢后回调主界面提示
 * 2.Cookie失效时自动登陆获得新的Cookie
 */
public class CheckOnlineService extends Service {

    /**
     * Static and set in onCreate. The timer task and the handler read it, and the first tick comes
     * 5 s after it is set.
     */
    public static AppContext appContext;
    public static Boolean isPopup = true;
    /**
     * Keeps re-logins from overlapping. Case 2 sets it false, and it goes back to true after a
     * login result (case 1 or -1) or when no credentials are stored. It is static, so every
     * instance in the process shares it.
     */
    public static Boolean isHandleOverdue = true;
    public static String TAG = "CheckOnlineService";
    int tickCount = 1;
    /**
     * Overwritten in onCreate with the real package name plus ":push" before keepService reads it.
     */
    private String Process_Name = "com.veldelin.simpleness.activity:push";

    /**
     * Handler() binds to the looper of the thread that constructs the service, which is the main
     * thread. Messages sent from the Timer thread are therefore handled there, where Toasts and
     * startActivity may be called.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj must be a LoginResult. A login counts only when success is true and
                    // the username is not "guest".
                    LoginResult loginResult = (LoginResult) msg.obj;
                    AppLog.d(TAG, "登录成功 handler = 1 " + loginResult.success);
                    if (loginResult.success && !"guest".equals(loginResult.username)) {
                        // Starts this service again; the overdue branch cancelled the polling
                        // timer, and onStart schedules a new one.
                        startService(new Intent(CheckOnlineService.this, CheckOnlineService.class));
                        // Rebuilds the in-memory user from the login result, with photoUrl left
                        // empty.
                        UserInfo userInfo = new UserInfo();
                        userInfo.accountid = loginResult.id;
                        userInfo.username = loginResult.username;
                        userInfo.photoUrl = "";
                        userInfo.screenName = loginResult.screenName;
                        appContext.userInfo = userInfo;
                        appContext.judgeDownloadService(CheckOnlineService.this);
                        AppLog.d(TAG, "登录成功 = " + loginResult.success);
                    } else {
                        // A "guest" or unsuccessful result is handled like a failed login.
                        // clearData(false) opens LoginActivity without the kick flag.
                        ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                        clearData(false);
                    }
                    // Reset after every login outcome so that a later overdue tick can start
                    // another re-login.
                    isHandleOverdue = true;
                    break;
                case -1:
                    AppLog.d(TAG, "登录失败  handler = -1");
                    ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                    clearData(false);
                    isHandleOverdue = true;
                    break;
                case 2: //cookie失效时自动登陆
                    if (isHandleOverdue) {
                        AppLog.d(TAG, "cookie失效时自动登录 isHandleOverdue=" + isHandleOverdue);
                        isHandleOverdue = false;
                        // Polling stops during re-login so further overdue checks do not pile up.
                        // This Timer is gone for good; onStart schedules a new one when the
                        // service is started again.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // 6 is the same statuFlag value that DownloadService writes in onDestroy
                        // and when the user is not logged in.
                        appContext.statuFlag = 6;
                        // clearData blanks the stored password. After one failed re-login, this
                        // branch therefore falls through to the else below.
                        final String str_username = SpUtils.getInstance(CheckOnlineService.this).get("username", "");
                        final String str_password = SpUtils.getInstance(CheckOnlineService.this).get("password", "");
                        if (!TextUtils.isEmpty(str_username) && !TextUtils.isEmpty(str_password)) {
                            // The login call runs off the main thread, and the handler is passed
                            // in to receive the result.
                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    JsonParse.login(CheckOnlineService.this, str_username, str_password, handler);
                                }
                            });
                        } else {
                            // No login is attempted without stored credentials, so the flag is
                            // reset here rather than in case 1 or -1.
                            ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                            clearData(false);
                            isHandleOverdue = true;
                        }
                    }
                    break;
                case 3://用户被踢
                    if (isPopup) {
                        AppLog.d(TAG, "用户被踢handler=3，isPopup=" + isPopup);
                        isPopup = false;
                        // true marks the LoginActivity launch as a kick, unlike the credential
                        // failures above, which pass false.
                        clearData(true);
                        isPopup = true;
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Only the Timer created here gets the original task. A TimerTask cannot be scheduled twice,
     * which is why onStart wraps task.run() in a fresh TimerTask.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            tickCount++;
            // The server is checked only while appContext reports a login.
            if (appContext.isLogin()) {
                getIsOut();
            }
        }
    };

    /**
     * Ends the session. It blanks the stored password but keeps the username, drops the cookie and
     * userInfo, and starts DownloadService so its onStartCommand runs against the cleared state.
     * It then closes all activities and opens LoginActivity, passing isOut as the "isOut" extra.
     */
    private void clearData(boolean isOut) {
        SpUtils.getInstance(CheckOnlineService.this).put("password", "");
        appContext.Cookie = null;
        appContext.userInfo = null;
        Intent downloadIntent = new Intent(CheckOnlineService.this, DownloadService.class);
        CheckOnlineService.this.startService(downloadIntent);
        ExitAppUtils.getInstance().clearAllActiviy();
        Intent intent = new Intent(CheckOnlineService.this, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isOut", isOut);
        CheckOnlineService.this.startActivity(intent);
    }

    /**
     * 检查用户是否被踢
     */
    protected void getIsOut() {
        // Runs on the Timer thread, so a blocking HTTP call is allowed here. Results reach the UI
        // only through handler messages.
        try {
            String json = HttpHelper.doCookieGet(CheckOnlineService.this, UrlHelper.checkLoginURL);
            // A null or empty response is ignored until the next tick.
            if (json != null && !"".equals(json)) {
                AppLog.d(TAG, "-------检查是否被踢----=" + json);
                // isOverdue is read first, and isOut is read only when the cookie is still valid.
                // A missing key throws JSONException, which the catch below swallows. That matters
                // because an uncaught exception would kill the Timer thread and stop all later
                // ticks.
                Boolean isOverdue = new JSONObject(json).getBoolean("isOverdue");
                if (isOverdue) { //cookie失效时自动登陆
                    AppLog.d(TAG, "-------Cookie失效----isOverdue=" + isOverdue);
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    Boolean isOut = new JSONObject(json).getBoolean("isOut");
                    if (isOut) { //用户被踢
                        AppLog.d(TAG, "-------用户被踢----isOut=" + isOut);
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepService() {
        boolean isRun = UIUtils.isProessRunning(this, Process_Name);
        if (!isRun) {
            try {
                AppLog.d(TAG, "start ...notificationService");
                // Calls the local stub directly, which starts NotificationService; no binding
                // takes place.
                notificationService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns the AIDL stub, which is a Binder, so bound clients can call start and stop on
        // NotificationService.
        return (IBinder) notificationService;
    }

    /**
     * start and stop only start or stop NotificationService; neither touches this service.
     */
    private INotificationService notificationService = new INotificationService.Stub() {

        @Override
        public void stop() throws RemoteException {
            Intent i = new Intent(getBaseContext(), NotificationService.class);
            getBaseContext().stopService(i);
        }

        @Override
        public void start() throws RemoteException {
            Intent i = new Intent(getBaseContext(), NotificationService.class);
            getBaseContext().startService(i);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = (AppContext) getApplication();
        Process_Name = getPackageName() + ":push";
        AppLog.d(TAG, Process_Name);
        // First check 5000 ms after creation, then one every 20000 ms.
        timer.schedule(task, 5000, 20000);//检查用户是否被踢
        keepService();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // A memory-trim callback is used as one more chance to bring the ":push" process back.
        keepService();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // timer is null only after case 2 or onDestroy has cancelled it. On the first start,
        // onCreate's Timer is still live, so nothing gets scheduled twice.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, 5000, 20000);
        }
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
