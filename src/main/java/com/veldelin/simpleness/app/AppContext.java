/*
 * Application subclass that installs a crash handler at startup, keeps the application context,
 * the main thread id and a Handler, and holds the logged-in user. Its main job is
 * judgeDownloadService, which uses the network state, the login state and counts of courseware in
 * status "0" or "1" for the current account and saved netschool id to decide one of three things:
 * start DownloadService, ask before downloading on mobile data, or pause every download. One
 * static dialog is shared across calls. The saved "netschoolId" preference is read here, checked
 * against a list of schools, and can be reset to a fixed default.
 */
package com.veldelin.simpleness.app;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppContext extends Application implements DownloadConstant{
	
	public static String Cookie;
	public static Context mContext;
	public UserInfo       userInfo = null;
	/**
	 * Reset to -1 at startup and on each judgeDownloadService call with a user; set to 6 only when
	 * the network state is 0 and status "0" courseware exists.
	 */
	public int            statuFlag = -1;
	public int            errorCode;
	public ArrayList<DownloadItem> deleteQueue = new ArrayList<DownloadItem>(); //存放已删除的单号课件
	private AppContext    application;
	/**
	 * Default id that modifyNetSchoolId writes back into preferences.
	 */
	private static String netschoolId = "2212";
	/**
	 * Static and built only on first use, so later calls reuse the dialog created with the first
	 * caller's context.
	 */
	private static DialogUtils dialogUtils;
	private int           mainTid;
	private Handler       handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before anything else so that crashes in the rest of startup are also handled.
		CustomCrashHandler.getInstance().setCustomCrashHandler(getApplicationContext());
		mContext = getApplicationContext();
		application = this;
		// Application.onCreate runs on the main thread, so this tid and the Handler created next
		// both belong to the main thread.
		mainTid = android.os.Process.myTid();
		handler = new Handler();
		statuFlag = -1;
	}
	
	public AppContext getApplication(){
		return this.application;
	}
	
	public int getMainTid(){
		return this.mainTid;
	}
	
	public Handler getHandler(){
		return this.handler;
	}
	
	/**
	 * 判断用户是否登录
	 */
	public boolean isLogin() {
		return userInfo != null;
	}
	
	/**
	 *  判断已保存的netschoolId是否存在于我的网校里
	 * @param context
	 * @param myNetSchoolInfos
	 */
	public static boolean isExistNetSchool(Context context, List<MyNetSchoolInfo> myNetSchoolInfos) {
		boolean isExist = false;
		String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		// An empty list returns false. The loop has no break, so it checks every entry, and ids
		// are compared as strings against the saved preference.
		if(myNetSchoolInfos.size() >0){
			Iterator<MyNetSchoolInfo> iter = myNetSchoolInfos.iterator();
			while (iter.hasNext()) {
				String id = String.valueOf(iter.next().getId());
				if(id.equals(netschoolId)){
					isExist = true;
				}
			}
			return isExist;
		}else{
			return isExist;
		}
	}
	
	/**
	 * 获取课程信息
	 * @throws Exception 
	 */
	public CourseInfo getCourseInfo(String url) throws Exception{
		// Fetches the URL with the stored cookie and parses the JSON; network and parse exceptions
		// reach the caller.
		return JsonUtil.CourseInfoJson(HttpHelper.doCookieGet(this, url));
	}
	
	/**
	 * 判断下载服务是否开启
	 * @param context
	 */
	public void judgeDownloadService(final Context context){
		final DownloadDao dao = new DownloadDao(context);
		// The preference is stored as a string, so a non-numeric saved value makes parseInt throw
		// here.
		final int orgId = Integer.parseInt(SpUtils.getInstance(context).get("netschoolId", "-1"));
		if(dialogUtils == null)
		    dialogUtils = new DialogUtils(context, R.style.dialog_user);
		if(userInfo!=null){
			statuFlag = -1;
			AppLog.d("judgeDownload", "getNetState = " +UIUtils.getNetState());
			// The dialog text treats state 1 as mobile data, so the prompt appears only when
			// pending courseware exists and the "netStatus" preference is false.
			if(UIUtils.getNetState()==1){
				if(dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "0")>0||
						dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "1")>0){
					// A true "netStatus" skips the prompt and resumes downloads straight away.
					if(!SpUtils.getInstance(context).get("netStatus", false)){	
							dialogUtils.setDialog_ok("继续下载");
							dialogUtils.setDialog_cancel("停止下载");
							dialogUtils.setCanceledOnTouchOutside(false);
							dialogUtils.setDialog_text("您有下载任务未完成，当前为2G/3G/4G网络，继续下载将消耗手机流量");
							// Back works like 停止下载; returning false leaves the key to the dialog's
							// default handling as well.
							dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener(){

								@Override
								public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
									if(keyCode==KeyEvent.KEYCODE_BACK){
										dao.updateAllStatus(userInfo.accountid+"", orgId+"");
										Intent intentDownload = new Intent(context,
												DownloadService.class);
										// Tells the service to pause everything after the database
										// statuses are updated on the line before.
										intentDownload.putExtra("allPause", true);
								        context.startService(intentDownload);
										dialogUtils.dismiss();
									}
									return false;
								}});
							dialogUtils.setOnCancelListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									dao.updateAllStatus(userInfo.accountid+"", orgId+"");
									Intent intentDownload = new Intent(context,
											DownloadService.class);
									intentDownload.putExtra("allPause", true);
							        context.startService(intentDownload);
									dialogUtils.dismiss();
								}
							});
							dialogUtils.setOnOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentDownload = new Intent(context,
											DownloadService.class);
							        context.startService(intentDownload);
									dialogUtils.dismiss();
								}
							});
							// A system alert window lets the dialog appear even when the context
							// is not an activity.
							dialogUtils.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							// Without the overlay permission the window is refused; the downloads
							// then pause, as with 停止下载, rather than run on mobile data unasked.
							try {
								dialogUtils.show();
							} catch (WindowManager.BadTokenException e) {
								dialogUtils.findViewById(R.id.dialog_utils_cancel).performClick();
							}
					}else{
						Intent intentDownload = new Intent(context,DownloadService.class);
				        context.startService(intentDownload);
					}
			}
		}else if(UIUtils.getNetState()==2){
			// State 2 resumes without asking, so any mobile-data prompt still showing is closed
			// first.
			if(dialogUtils.isShowing())
			    dialogUtils.dismiss();
			if(dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "0")>0||
					dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "1")>0){
				Intent intentDownload = new Intent(context,DownloadService.class);
		        context.startService(intentDownload);
				}
		}else if(UIUtils.getNetState()==0){
			Intent intentDownload = new Intent(context,DownloadService.class);
			// Example: with two status "0" items, only statuFlag becomes 6 and the service is not
			// started. The service starts only when there are no "0" items and at least one "1"
			// item.
			if(dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "0")>0){
				statuFlag = 6;
	        }else if(dao.countCoursewareInStatus(userInfo.accountid+"", orgId+"", "1")>0){
				context.startService(intentDownload);
	        }
		}
	}else{
		// Without a logged-in user, no checks are made and the service is always started.
		Intent intentDownload = new Intent(context,DownloadService.class);
        context.startService(intentDownload);
	}
	}
	
	
	/**
	 * 修改sharedPreference.netschoolId为默认的netschoolId
	 * @param context
	 */
	public void modifyNetSchoolId(Context context) {
		// Overwrites any saved school id with the default above.
		SpUtils.getInstance(context).put("netschoolId", netschoolId);
	}
	
}
