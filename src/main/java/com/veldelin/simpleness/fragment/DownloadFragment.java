/*
 * Shows the user's downloaded courses, each with its coursewares, in an expandable list, and keeps
 * that list in step with a running download. Rows come from DownloadDao, keyed by the logged-in
 * account id and the school id saved under "netschoolId". An UpdateProgressReceiver registered in
 * onCreateView reports progress through listener. The handler then writes the new state to the dao
 * and marks the matching row with updateStatus, while a second UI callback reloads everything
 * through refreshUI. taskList and itemList are assigned together with the adapter's fields of the
 * same name, and both are cleared and refilled as a pair. The edit and delete buttons switch
 * between a clear-all mode and a checkbox mode that deletes the items collected in
 * appContext.deleteQueue.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.huishijiaoyu.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理页面
 */
@SuppressLint("UseSparseArrays")
public class DownloadFragment extends Fragment implements DownloadConstant{

	/**
	 * Message code that the receiver listener and handler use to pass one progress report.
	 */
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;

	private static final String TAG = "DownloadFragment";
	
	/** 下载列表是否显示的标志 */
	public static boolean isDisplay = false;
	/** 课程列表 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	/** 各课程下的课件列表 */
	private ArrayList<ArrayList<DownloadItem>> itemList = new ArrayList<ArrayList<DownloadItem>>();
	
	/** 全局应用程序 */
	private AppContext appContext;
	/** 上下文环境 */
	private Context mContext;
	/** 数据库 */
	private DownloadDao dao;
	/** 列表数据适配器 */
	private DownloadListAdapter downloadListAdapter;
	/** 下载进度广播接收器 */
	private UpdateProgressReceiver updateReceiver;

	/** 屏幕标题 */
	private TextView mTitle;
	/** 编辑按键 */
	private TextView editBtn;
	/** 删除按键 */
	private TextView deleteBtn;
	/** 没有数据显示布局 */
	private LinearLayout emptyLayout;
	/** 可折叠列表 */
	private ExpandableListView expandableListView;
	
	/** 账户ID */
	private int accountId = -1;
	/** 机构ID */
	private int orgId;
	
	/** 是否正在下载的标志 */
	public boolean isDownloading = false;
	
	/** 根布局 */
	private View rootView;

	/**
	 * Called from the broadcast receiver. It copies every argument into the message bundle and
	 * posts it, so all list and dao work runs in handleMessage on the handler's looper, not inside
	 * the callback.
	 */
	UpdateProgressReceiver.UpdateProgressListener listener = new UpdateProgressReceiver.UpdateProgressListener(){

		@Override
		public void updateProgress(long totalSize, long doneSize, int downSpeed, boolean downloadComplete, int realStatus, int coursewareId) {
			Message message = new Message();
			message.what = MSG_DOWNLOAD_UPDATE_PROGRESS;
			message.getData().putLong("TotalSize", totalSize);
			message.getData().putLong("DoneSize", doneSize);
			message.getData().putInt("DownSpeed", downSpeed);
			message.getData().putBoolean("DownloadComplete", downloadComplete);
			message.getData().putInt("RealStatus", realStatus);
			message.getData().putInt("CoursewareId", coursewareId);

			handler.sendMessage(message);
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_DOWNLOAD_UPDATE_PROGRESS:
				long mDownTotal = msg.getData().getLong("TotalSize");
				long mDoneSize = msg.getData().getLong("DoneSize");
				int mDownSpeed = msg.getData().getInt("DownSpeed");
				boolean mDownloadComplete = msg.getData().getBoolean("DownloadComplete");
				int mRealStatus = msg.getData().getInt("RealStatus");
				int mCoursewareId = msg.getData().getInt("CoursewareId");

				// While downloadComplete is false, the message is a progress tick; otherwise
				// realStatus holds the final state to store.
				if(!mDownloadComplete){
					DialogUtils.dismissLoading();

					//只有当下载列表未显示的时候才进行刷新
		            if (!isDisplay) {
		            	// After refreshUI shows a non-empty list, isDisplay becomes true, so later
		            	// ticks skip this full reload until the empty layout is shown again.
		            	refreshUI();
					}
					
					// isDownloading makes the status-0 write run once per download, not on every
					// tick. The completion branch clears the flag again.
					if(!isDownloading){
						dao.updataStatu(accountId+"", mCoursewareId+"", 0);	
						updateStatus(mCoursewareId,mRealStatus);	//更新下载状态
						isDownloading = true;
					}
					
					// Lengths are passed only when both sizes are positive. For example, total
					// 1000 and done 0 leaves the bar untouched. If no list was built yet, the
					// adapter is created here and is not attached to expandableListView.
					if(mDownTotal > 0 && mDoneSize > 0){
						if(downloadListAdapter == null)
							downloadListAdapter = new DownloadListAdapter(getActivity(),appContext, taskList,itemList,emptyLayout,expandableListView,dao);
						downloadListAdapter.setLength(mDownTotal, mDoneSize, mDownSpeed);
						downloadListAdapter.notifyDataSetChanged();
					}
			
				}else{
					AppLog.d(TAG, "update status ... "+mRealStatus);
			
					// Cleared first; case 0 sets it back to true, so the next tick does not repeat
					// the status write.
					isDownloading = false;

					// Only realStatus 0, 3, 4, 5 and 6 write to the dao. Any other value skips the
					// switch but still reaches updateStatus below.
					switch (mRealStatus) {
					case 0:
						dao.updataStatu(accountId+"", mCoursewareId+"", 0);
						// downloadListAdapter is only created in initData when a user is logged in
						// and both ids are valid, or lazily in the progress branch above.
						if(downloadListAdapter != null)
							downloadListAdapter.setLength(mDownTotal, mDoneSize, mDownSpeed);
						isDownloading = true;
						break;
					// Status 3 stores the failure, the bytes done so far and appContext.errorCode.
					// updateStatus copies that code onto the row as well.
					case 3:
						DialogUtils.dismissLoading();
						dao.updataStatu(accountId+"", mCoursewareId+"", 3);	//更新下载失败状态
						dao.updataDoneSize(accountId+"",mCoursewareId+"",mDoneSize);//更新下载大小
						dao.updataErrorCode(accountId+"",mCoursewareId+"",appContext.errorCode); //更新下载出错信息
						break;
					// Status 4 also sets the courseware's encrypt flag to true.
					case 4:
						DialogUtils.dismissLoading();
						dao.updataStatu(accountId+"", mCoursewareId+"", 4);
						dao.updataEncryptStatu(accountId+"", mCoursewareId+"", true);
						break;
					// Status 5 keeps the bytes already fetched but stores status 0, so the row
					// stays in the downloading state while the user is told the network is gone.
					case 5:
						DialogUtils.dismissLoading();
						dao.updataDoneSize(accountId+"",mCoursewareId+"",mDoneSize);//更新下载大小
						dao.updataStatu(accountId+"", mCoursewareId+"", 0);
						ToastUtils.makeText(mContext, "您的网络断开了，连上网才能继续下载哦！", Toast.LENGTH_SHORT);
						break;
					// Status 6 saves only the byte count. updateStatus ignores 6, so the row is
					// not changed here.
					case 6:
						DialogUtils.dismissLoading();
						dao.updataDoneSize(accountId+"",mCoursewareId+"",mDoneSize);//更新下载大小
						break;
					}
					// Runs after the dao writes, so the in-memory rows match what was just stored.
					updateStatus(mCoursewareId,mRealStatus);
				}
				break;
			}
		}
		
	};

	
	/**
	 * Order matters: the context and receiver are set up first, then the views are found, and
	 * initData runs last because it needs emptyLayout and expandableListView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContext = getActivity();
		appContext = (AppContext) getActivity().getApplication();
		rootView = inflater.inflate(R.layout.activity_download, container, false);
		
		//注册监听下载进度的广播
		updateReceiver = new UpdateProgressReceiver();
		// The receiver listens for two actions: one feeds the progress listener and one feeds the
		// UI listener set below.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.simpleness.update.ui.receiver");
		intentFilter.addAction("com.veldelin.simpleness.update.receiver");
		// Registered on the activity context here and unregistered in onDestroyView, so each
		// view of the fragment has one receiver.
		mContext.registerReceiver(updateReceiver, intentFilter);
		updateReceiver.setDownloadProgressListener(listener);	
		// Status 2 clears isDownloading and then falls through to the full refresh. Status 6
		// returns early, and any other status reloads the list and resets statuFlag to -1.
		updateReceiver.setDownloadUIListener(new UpdateProgressReceiver.UpdateUIListener() {

			@Override
			public void updateUI(int realStatus) {
	            if (realStatus == 2){
	            	isDownloading = false;
	            }else if(realStatus == 6){
					// With no login, the lists are emptied in place instead of reloaded, and only
					// when an adapter exists. If no adapter was ever built, nothing here changes
					// the view.
					if(!appContext.isLogin()){
						if(downloadListAdapter != null){
							if(downloadListAdapter.taskList != null && downloadListAdapter.taskList.size()>0){
								downloadListAdapter.taskList.clear();
							}
							if(taskList.size()>0){
								taskList.clear();
							}
							if(downloadListAdapter.itemList != null && downloadListAdapter.itemList.size()>0){
								downloadListAdapter.itemList.clear();
							}
							if(itemList.size()>0){
								itemList.clear();
							}	
							showEmptyLayout();
							downloadListAdapter.notifyDataSetChanged();
						}
					}else{
						refreshUI();
						appContext.statuFlag = -1;
					}
	            	
					isDownloading = false;
					// The return skips the shared refresh and statuFlag reset below, which the
					// branches above already handled.
					return;
	            }
	            
				refreshUI();
				appContext.statuFlag = -1;
			}
		});
		
		//实例化控件
		mTitle = (TextView)rootView.findViewById(R.id.txt_title);
		mTitle.setText(getString(R.string.download));
		deleteBtn = (TextView) rootView.findViewById(R.id.txt_operate_left);
		deleteBtn.setText(getString(R.string.download_clear));
		deleteBtn.setVisibility(View.VISIBLE);
		editBtn = (TextView) rootView.findViewById(R.id.txt_operate);
		editBtn.setText(getString(R.string.download_edit));
		editBtn.setVisibility(View.VISIBLE);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.download_list);
		
		initData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs PdfUtils.delPDFDir every time the page comes back to the foreground.
		PdfUtils.delPDFDir(mContext);
	}
	
	/**
	 * 刷新下载管理界面
	 */
	private void refreshUI(){
		
		// Without a user, the page only shows the empty layout. With a user, the account and
		// school ids are read again on every call before the lists are rebuilt.
		if(appContext.userInfo!=null){
			// A page made without a user or a school has no list yet; initData builds it now.
			if(downloadListAdapter == null){
				// initData builds the dao, the lists and the adapter, and attaches the click
				// listeners, so the steps below are not needed.
				initData();
				return;
			}
			accountId = appContext.userInfo.accountid;
			orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));
			
			// The adapter's lists and the fragment's lists may be separate objects or the same
			// one, so each is emptied.
			if(downloadListAdapter.taskList != null && downloadListAdapter.taskList.size()>0){
				downloadListAdapter.taskList.clear();
			}
			if(taskList.size()>0){
				taskList.clear();
			}
			if(downloadListAdapter.itemList != null && downloadListAdapter.itemList.size()>0){
				downloadListAdapter.itemList.clear();
			}
			if(itemList.size()>0){
				itemList.clear();
			}
			
			// A missing account or school id leaves both lists empty and sets statuFlag to 6.
			if(accountId == -1 || orgId == -1){
				showEmptyLayout();
				appContext.statuFlag = 6;
				return;
			}
			
			//刷新下载列表
 			downloadListAdapter.taskList = taskList = dao.getCourseInfos(accountId+"",orgId+"");
			// Coursewares are loaded only when at least one course exists; otherwise itemList
			// stays the empty list cleared above.
			if(taskList != null && taskList.size()>0){
				downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(accountId+"", taskList);
			}
			if(taskList.size()>0 && itemList.size()>0){
				expandForDownloading(); //自动展开正在下载的课程
				showListLayout();
			}else{
				showEmptyLayout();
			}
			downloadListAdapter.notifyDataSetChanged();
			
		}else{
			showEmptyLayout();
		}
	}
	
	/**
	 * 显示下载列表布局
	 */
	private void showListLayout(){
		expandableListView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		// isDisplay is static, so this flag is shared by every instance of the page. The handler
		// reads it to decide whether to reload.
		isDisplay = true;
	}

	/**
	 * 显示没有下载布局
	 */
	private void showEmptyLayout(){
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		// Cleared here, so the next progress tick triggers refreshUI again.
		isDisplay = false;
	}
	
	/**
	 * 初始化下载列表数据
	 */
	private void initData(){
		
		// dao is made with or without a user, as a later progress message uses it.
		dao = new DownloadDao(mContext);
		// When the user or school id is missing, no adapter is built and no click listeners are
		// attached. The buttons then do nothing, and a later refreshUI retries through initData.
		if(appContext.userInfo!=null){
			accountId = appContext.userInfo.accountid;
			orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));
			if(accountId == -1 || orgId == -1){
				showEmptyLayout();
				appContext.statuFlag = 6;
				return;
			}
			
			//初始化下载列表
			taskList = dao.getCourseInfos(accountId+"",orgId+"");
			if(taskList != null && taskList.size()>0){
				itemList = dao.getCoursewareInfos(accountId+"", taskList);
			}
			// The adapter gets the same list objects as the fragment, so refills that assign both
			// fields keep them in sync.
			downloadListAdapter = new DownloadListAdapter(mContext, appContext,taskList, itemList,emptyLayout,expandableListView,dao);
			expandableListView.setAdapter(downloadListAdapter);
			if(taskList.size()>0 && itemList.size()>0){
				expandForDownloading(); //自动展开正在下载的课程
				showListLayout();
			}else{
				showEmptyLayout();
			}
			
			// Listeners are attached only on this path, once a user with valid ids is known.
			initClickListener();
		}else{
			showEmptyLayout();
		}
		
	}
	
	/** 自动展开正在下载的课程 */
	private void expandForDownloading(){
		// Only the first course whose coursewares include an active download is expanded and
		// selected. For example, with groups of 3 and 2 items where the second is downloading,
		// group 1 opens and childCount grows by 2.
		for(int i = 0;i < taskList.size();i++){
			if(dao.hasCourseInDownload(accountId+"", taskList.get(i).getCourseId()+"")){
				if(!expandableListView.isGroupExpanded(i)){
					expandableListView.expandGroup(i);
					// childCount tracks the rows shown under expanded groups, so it is raised here
					// only when a group is newly expanded.
					downloadListAdapter.childCount +=itemList.get(i).size();
				}
				expandableListView.setSelectedGroup(i);
				break;
			}
		}
	}
	
	/**
	 * 初始化所有按键点击监听
	 */
	private void initClickListener(){
		
		//编辑按键点击事件
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's current label tells which mode the page is in. Entering edit mode
				// shows checkboxes and empties deleteQueue, so selections start fresh.
				if(editBtn.getText().toString().equals(getString(R.string.download_edit))){
					//判断是否有课程信息可供编辑
					if(taskList != null && taskList.size()==0){
						ToastUtils.makeTip(mContext,"不好意思！您没有课程可编辑", Toast.LENGTH_SHORT, false);
					}else{
						editBtn.setText(getString(R.string.download_cancel));
						deleteBtn.setText(getString(R.string.download_delete));
						downloadListAdapter.displayCheckBox = true;
						if(appContext.deleteQueue.size()>0)
							appContext.deleteQueue.clear();
					}
					
				}else{
					editBtn.setText(getString(R.string.download_edit));
					deleteBtn.setText(getString(R.string.download_clear));
					downloadListAdapter.displayCheckBox = false;
				}
				downloadListAdapter.notifyDataSetChanged();
			}
		});
		
		//删除或清空按键点击事件
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left button clears everything in normal mode and deletes only the checked
				// coursewares in edit mode.
				if(deleteBtn.getText().toString().equals(getString(R.string.download_clear))){
					if(taskList != null && taskList.size()>0){
						final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
						dialogUtils.setDialog_ok("清空");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要清空所以课程吗？");
						dialogUtils.setOnCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// File paths are read before the rows are deleted, because the
								// paths come from those rows.
								ArrayList<String> pathList = dao.getCoursewarePath(accountId+"",orgId+"");
								for(int i=0;i<pathList.size();i++){
									File file = new File(pathList.get(i));
									if(file.exists()){
										file.delete();
									}
								}
								dao.deleteAllCourse(accountId+"",orgId+"");
								dao.deleteAllCourseware(accountId+"",orgId+"");
								// All groups are gone, so no child rows remain visible.
								downloadListAdapter.childCount = 0;
								if(downloadListAdapter.taskList.size()>0)
									downloadListAdapter.taskList.clear();
								if(taskList.size()>0)
									taskList.clear();
								if(downloadListAdapter.itemList.size()>0)
									downloadListAdapter.itemList.clear();
								if(itemList.size()>0)
									itemList.clear();
								downloadListAdapter.notifyDataSetChanged();
								// statuFlag 6 is the same value refreshUI sets when no list can be
								// shown.
								appContext.statuFlag = 6;
								showEmptyLayout();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					}else{
						ToastUtils.makeTip(mContext,"您没有课程可清理", Toast.LENGTH_SHORT, false);
					}
				}else{
					AppLog.d(TAG, "deleteSize = "+appContext.deleteQueue.size());
					if(appContext.deleteQueue.size()>0){
						final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
						dialogUtils.setDialog_ok("删除");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要删除所选的所有课件吗？");
						dialogUtils.setOnCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each selected courseware loses its row and its file. When its
								// course has no coursewares left, the course row is deleted too,
								// and taskList is cleared as a signal to reload it below.
								for(int i=0;i<appContext.deleteQueue.size();i++){
									//删除数据库对应的课件数据
									dao.deleteCourseware(appContext.deleteQueue.get(i).getAccountid()+"",appContext.deleteQueue.get(i).getCoursewareId()+"");
									//删除本地资源文件
									File file = new File(appContext.deleteQueue.get(i).getFilePath());
									if(file.exists()){
										file.delete();
									}
									//课程下已无课件时删除该课程
									if(!dao.hasCoursewareInCourse(appContext.deleteQueue.get(i).getAccountid()+"", appContext.deleteQueue.get(i).getCourseId()+"")){
										dao.deleteCourse(appContext.deleteQueue.get(i).getAccountid()+"", appContext.deleteQueue.get(i).getCourseId()+"");
										if(downloadListAdapter.taskList.size()>0)
											downloadListAdapter.taskList.clear();
										if(taskList.size()>0)
											taskList.clear();
									}	
								}
								
								//课程列表被清空后重新读取课程列表
								if(downloadListAdapter.taskList.size()==0 && taskList.size()==0){
									downloadListAdapter.taskList = taskList = dao.getCourseInfos(accountId+"",orgId+"");
								}
								
								if(downloadListAdapter.itemList.size()>0)
									downloadListAdapter.itemList.clear();
								if(itemList.size()>0)
									itemList.clear();
								if(taskList != null && taskList.size()>0)
									downloadListAdapter.itemList = itemList = dao.getCoursewareInfos(accountId+"", taskList);
								// The empty layout is shown only when nothing is left; otherwise
								// the list visibility is left as it was.
								if(taskList.size()<=0 && itemList.size()<=0){
									showEmptyLayout();
								}
								editBtn.setText(getString(R.string.download_edit));
								deleteBtn.setText(getString(R.string.download_clear));
								downloadListAdapter.displayCheckBox = false;

								downloadListAdapter.notifyDataSetChanged();
								
								//表示删除的下载课件中有正在下载的课件，需要停止下载
								for(int i=0;i<appContext.deleteQueue.size();i++){
									if(appContext.deleteQueue.get(i).getDownloadStatu() == 0){
										Downloader.getInstance().pauseDownload(appContext.deleteQueue.get(i).getCoursewareId());
										break;
									}
								}
								// childCount is summed again over the groups still expanded, since
								// the group sizes may have changed.
								downloadListAdapter.childCount = 0;
								if(taskList != null && taskList.size()>0){
									for(int i = 0;i<taskList.size();i++){
										if(expandableListView.isGroupExpanded(i))
											downloadListAdapter.childCount+=itemList.get(i).size();
									}
								}
								// The queue is cleared last because the pause loop above still
								// reads it.
								appContext.deleteQueue.clear();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					}else{
						ToastUtils.makeTip(mContext,"你没有选择任何课件，没有课件可删除！", Toast.LENGTH_SHORT, false);
					}
				}
			}
		});
	}
	
	/** 更新下载状态，状态为6时不更新列表 */
	private void updateStatus(int mCoursewareId,int mRealStatus){
		// Every group is searched, and each row matching the id gets the new status in both the
		// fragment's list and the adapter's list. A closed group that holds a match is expanded
		// and its size is added to childCount, so an active item becomes visible.
		if(mRealStatus != 6){
			for(int parentIndex=0;parentIndex < taskList.size();parentIndex++){
				for(int childIndex=0;childIndex < itemList.get(parentIndex).size();childIndex++){
					if(itemList.get(parentIndex).get(childIndex).getCoursewareId() == mCoursewareId){
						itemList.get(parentIndex).get(childIndex).setDownloadStatu(mRealStatus);
						downloadListAdapter.itemList.get(parentIndex).get(childIndex).setDownloadStatu(mRealStatus);
						// Status 3 also copies appContext.errorCode, the same value the handler
						// stores in the dao.
						if (mRealStatus == 3) {
							itemList.get(parentIndex).get(childIndex).setErrorCode(appContext.errorCode);
							downloadListAdapter.itemList.get(parentIndex).get(childIndex).setErrorCode(appContext.errorCode);
						}
						if(!expandableListView.isGroupExpanded(parentIndex)){
							expandableListView.expandGroup(parentIndex);
							downloadListAdapter.childCount +=itemList.get(parentIndex).size();
						}
					}
				}
			}
			if(downloadListAdapter != null)
				downloadListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Undoes the receiver registration from onCreateView and closes the dao opened in initData, so
	 * each new view registers and opens them again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mContext != null && updateReceiver != null)
        	mContext.unregisterReceiver(updateReceiver);
		if(dao != null)
			dao.closeDb();
	}
	
}
