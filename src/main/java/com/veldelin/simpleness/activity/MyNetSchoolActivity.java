/*
 * Shows the signed-in user's list of net schools and lets them pick one or switch account. Each
 * onResume runs initData, which either shows a no-network or no-school panel or fetches the list
 * on a pool thread and hands the parsed result to mHandler. mHandler refills netSchoolInfos, the
 * list given to the adapter, on the main thread. Picking a row saves the choice to SpUtils, starts
 * the download services and runs loadLogo, which shows the school logo and opens MainActivity
 * after 1.5 seconds. The saved accountid and companyName are read back by initData for the
 * revoked-membership notice.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.MyNetSchoolAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils.HandlerConstance;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述: 我的网校列表
 */
public class MyNetSchoolActivity extends BaseActivityNotSwipe{
	private ListView list_netschool;
	private LinearLayout lne_no_school;
	private LinearLayout lne_no_network;
	private MyNetSchoolAdapter myNetSchoolAdapter;
	/**
	 * This same list instance is passed to MyNetSchoolAdapter, so mHandler clears and refills it
	 * in place and then notifies the adapter, instead of assigning a new list.
	 */
	private List<MyNetSchoolInfo> netSchoolInfos =new ArrayList<MyNetSchoolInfo>();
	private TextView title;
	private AppContext appContext;
	private TextView txt_operate;
	private String netSchoolListStr;
	private RelativeLayout rel_title_layout;
	/**
	 * Set from the ISEXSIT_NET_SCHOOL extra. False makes initData show the revoked-membership
	 * notice, but only when the saved accountid matches the current user.
	 */
	private boolean isExistNetSchool=true;
	private TextView netschool_not_exist;
	/**
	 * Set from the NOT_NET_SCHOOL extra. When true, the first initData shows the no-school panel
	 * without any request, then clears the flag so later resumes fetch the list.
	 */
	private boolean noNetSchool=false;
	private RelativeLayout rel_logo;
	private ImageView splash_bg;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_mynetshool);
		isExistNetSchool = this.getIntent().getBooleanExtra("ISEXSIT_NET_SCHOOL", true);
		noNetSchool = this.getIntent().getBooleanExtra("NOT_NET_SCHOOL", false);
		appContext=(AppContext) getApplication();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is configured here only if no earlier
		// screen has done so. The adapter and loadLogo both use this instance.
		if(!imageLoader.isInited()){
			imageLoader.init( ImageLoaderConfiguration.createDefault(this));
		}
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so returning to this screen re-checks the
		// network and reloads the list.
		initData();
	}
	private void initView(){
		rel_title_layout=(RelativeLayout) findViewById(R.id.rel_title_layout);
		title=(TextView) findViewById(R.id.txt_title);
		title.setText("我的网校");
		txt_operate=(TextView) findViewById(R.id.txt_operate);
		txt_operate.setText("切换帐号");
		txt_operate.setVisibility(View.VISIBLE);
		list_netschool=(ListView)findViewById(R.id.list_netschool);
		netschool_not_exist=(TextView) findViewById(R.id.netschool_not_exist);
		myNetSchoolAdapter=new MyNetSchoolAdapter(this,imageLoader, netSchoolInfos);
		list_netschool.setAdapter(myNetSchoolAdapter);
		lne_no_network=(LinearLayout) findViewById(R.id.lne_no_network);
		lne_no_school=(LinearLayout) findViewById(R.id.lne_no_school);
		rel_logo=(RelativeLayout) findViewById(R.id.rel_logo);
		splash_bg=(ImageView) findViewById(R.id.splash_bg);
	}
	private void initData(){
		// Without a network no request is made, and only the no-network panel is left visible.
		if(!UIUtils.isNetworkAvailable()){
			lne_no_network.setVisibility(View.VISIBLE);
			list_netschool.setVisibility(View.GONE);
			lne_no_school.setVisibility(View.GONE);
			rel_logo.setVisibility(View.GONE);
		}else{
			if(!isExistNetSchool){//网校已取消学员资格时，仅对上次保存的同一帐号显示提示
				String accountid = SpUtils.getInstance(this).get("accountid", "");
				// Compares as strings because the saved value was written with
				// String.valueOf(accountid) in the item click handler. A different user logged in
				// on the same device sees no notice.
				if(accountid.equals(String.valueOf(appContext.userInfo.accountid))){
					netschool_not_exist.setText(SpUtils.getInstance(this).get("companyName", "")+"已经取消你的学员资格");
					netschool_not_exist.setVisibility(View.VISIBLE);
				}
			}
			if(noNetSchool){
				lne_no_school.setVisibility(View.VISIBLE);
				lne_no_network.setVisibility(View.GONE);
				list_netschool.setVisibility(View.GONE);
				rel_logo.setVisibility(View.GONE);
				// Reset so that the next onResume fetches the list instead of showing the empty
				// panel again.
				noNetSchool=false;
			}else{
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("username", appContext.userInfo.username);
						params.put("isFromNetSchool", "true");
						// Runs off the main thread. A null response is treated as a network
						// failure and reported as LOAD_NETSCHOOL_LIST_FAIL.
						netSchoolListStr = HttpHelper.doCookiePost(MyNetSchoolActivity.this,UrlHelper.netSchoolListUrl,params);
						if(netSchoolListStr != null){
							Message msg = new Message();
							// 列表在主线程里替换（见case 4）
							msg.obj = JsonParse.getNetSchoolList(netSchoolListStr);
							msg.what = HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
							mHandler.sendMessage(msg);
						}
					}
				});				
			}
		}
	}				
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and
	 * netSchoolInfos. Both outcomes close the loading dialog opened in initData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
				netSchoolInfos.clear();
				netSchoolInfos.addAll((List<MyNetSchoolInfo>) msg.obj);
				// When the server answers but lists no schools, the no-school panel is shown
				// rather than an empty list.
				if(netSchoolInfos != null&&netSchoolInfos.size()>0){
					myNetSchoolAdapter.notifyDataSetChanged();
					list_netschool.setVisibility(View.VISIBLE);
					lne_no_school.setVisibility(View.GONE);
					lne_no_network.setVisibility(View.GONE);
					rel_logo.setVisibility(View.GONE);
					appContext.statuFlag=6;
				}else{
					lne_no_school.setVisibility(View.VISIBLE);
					lne_no_network.setVisibility(View.GONE);
					list_netschool.setVisibility(View.GONE);
					rel_logo.setVisibility(View.GONE);
				}
				DialogUtils.dismissLoading();
				break;
			case HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
				lne_no_network.setVisibility(View.VISIBLE);
				list_netschool.setVisibility(View.GONE);
				lne_no_school.setVisibility(View.GONE);
				rel_logo.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				ToastUtils.makeText(MyNetSchoolActivity.this, "网络连接异常",
						Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	private void initListener() {
		list_netschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Saved before the services are started and the logo shown. initData later
				// compares accountid and shows companyName when the school has revoked this user.
				SpUtils.getInstance(MyNetSchoolActivity.this).put("netschoolId", ""+netSchoolInfos.get(position).getId());
				SpUtils.getInstance(MyNetSchoolActivity.this).put("accountid", String.valueOf(appContext.userInfo.accountid));
				SpUtils.getInstance(MyNetSchoolActivity.this).put("companyName", netSchoolInfos.get(position).getCompanyName());
				SpUtils.getInstance(MyNetSchoolActivity.this).put("logoUrl", netSchoolInfos.get(position).getLogoUrl());
				Intent downloadIntent = new Intent(MyNetSchoolActivity.this,DownloadService.class);
				// SwitchNetSchool marks this start as a school change; the switch-account path
				// below starts the same service without it.
				downloadIntent.putExtra("SwitchNetSchool", true);					
				startService(downloadIntent);
				Intent intent = new Intent(MyNetSchoolActivity.this,DownloadIcoService.class);
				startService(intent);
				loadLogo(netSchoolInfos.get(position).getLogoUrl());
			}
		});
		
		txt_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching account blanks the saved password and clears the static cookie and
				// userInfo before LoginActivity is opened.
				SpUtils.getInstance(MyNetSchoolActivity.this).put("password", "");
				AppContext.Cookie=null;
				appContext.userInfo=null;							
				Intent downloadIntent = new Intent(MyNetSchoolActivity.this,DownloadService.class);
				startService(downloadIntent);
				stopService(new Intent(MyNetSchoolActivity.this, CheckOnlineService.class));
				ExitAppUtils.getInstance().clearAllActiviy();
				Intent intent= new Intent(MyNetSchoolActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on ACTION_DOWN, so one press starts the service once rather than again on
		// ACTION_UP. The event is still passed on so that back behaves normally.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			// fromHome is an extra set by whoever opened this screen; without it, back does
			// nothing extra.
			if(getIntent().getBooleanExtra("fromHome", false)){
				Intent downloadIntent = new Intent(this,DownloadService.class);
				startService(downloadIntent);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog that was left open by a request still in flight when the
		// activity is destroyed.
		if(!DialogUtils.isDissMissLoading()){
			DialogUtils.dismissLoading();
		}
		AppLog.d("MyNetSchoolActivity", DialogUtils.isDissMissLoading()+"");
		super.onDestroy();
	}
	
	/**
	 * 显示所选网校的logo，1.5秒后进入主页
	 * */
	private void loadLogo(String url){
		// Hides the title bar and every other panel so that only the logo view is on screen during
		// the delay.
		rel_title_layout.setVisibility(View.GONE);
		lne_no_network.setVisibility(View.GONE);
		list_netschool.setVisibility(View.GONE);
		lne_no_school.setVisibility(View.GONE);
		rel_logo.setVisibility(View.VISIBLE);
		// The stub, empty-URL and failure images are all the default icon, so a missing or broken
		// logo URL still shows something. RGB_565 uses two bytes per pixel instead of four for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_load_school_ico)
		.showImageForEmptyUri(R.drawable.default_load_school_ico)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnFail(R.drawable.default_load_school_ico)
		.displayer(new SimpleBitmapDisplayer())
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).build();
		imageLoader.displayImage(url,splash_bg,options);
		Handler handler = new Handler();
		// After 1500 ms MainActivity is started and this activity is finished, whether or not the
		// logo has finished loading.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(MyNetSchoolActivity.this, MainActivity.class));
				finish();
			}
		}, 1500);
		
	
	}
	
}
