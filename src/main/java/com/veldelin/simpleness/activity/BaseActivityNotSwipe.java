/*
 * Keeps each activity registered with ExitAppUtils from onCreate to onDestroy and reports resume
 * and pause to Umeng's MobclickAgent. setBaseContentView sets the page layout and handles the
 * status bar. On API 14 to 18 the inflated layout is set directly and may fit system windows. On
 * any other level the window asks for a translucent status bar, and the layout is wrapped in the
 * activity_base RelativeLayout and pushed down by the status bar height.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 无侧滑控件的页面 activity的基类
 *
 */

public class BaseActivityNotSwipe extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	/**
	 * 设置页面内容，并按系统版本处理状态栏
	 * @param layoutResID
	 */
	@SuppressLint("NewApi")
	public void setBaseContentView(int layoutResID)
	{
		//这个是childview
		View childContentView = LayoutInflater.from(this).inflate(layoutResID, null);
		
		// Example: on API 16 this branch runs; on API 21, or below 14, the else branch builds the
		// wrapper.
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
            childContentView.setFitsSystemWindows(true);
			setContentView(childContentView);
            
		} else {
            //透明的状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//这是parentview
			RelativeLayout parentContentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
			parentContentView.setFitsSystemWindows(false);
			parentContentView.setBackgroundResource(R.color.status_bar);
			
			int statusBarHeight = UIUtils.getStatusBarHeight(this);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The margin equals the status bar height, so the child starts just below the
			// translucent bar and the parent's status_bar color shows through it.
			layoutParams.topMargin = statusBarHeight;
			childContentView.setLayoutParams(layoutParams);
			parentContentView.addView(childContentView);
			setContentView(parentContentView);
        }
	}
}
