/*
 * Shows a paged list of practice papers. requestData posts a paged request on a pool thread and
 * reports the outcome to mHandler on the main thread as a message code: 1 for a first page, 2 for
 * a later page, 18 for a short last page, 19 for an empty or failed first load and 20 for an empty
 * or failed later load. Received papers go into listData and are also written to the local
 * database by insertExercise, which fills localExercise, the list the adapter shows. A broadcast
 * with the updateExerciseStatus action rebuilds localExercise from the database.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.ExerciseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.huishijiaoyu.R;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/***********************************************************************
 * 练习卷
 ***********************************************************************/
public class ExerciseActivity extends BaseActivity {
	private TextView title;
	private ImageView img_back;
	private SingleLayoutListView listview;
	private RelativeLayout no_data;
	private LinearLayout lne_no_network;

	/**
	 * 每页加载数据量
	 */
	private int limit = 12;
	/**
	 * 第X条数据作为起点
	 */
	private int start = 0;
	/**
	 * adapter
	 */
	private ExerciseAdapter exerciseAdapter;
	/**
	 * 全局变量
	 */
	private AppContext appContext;
	/**
	 * 请求的所有数据
	 */
	private LinkedList<ExercisesName> listData = new LinkedList<ExercisesName>();
	/**
	 * 本地数据库查询到的数据
	 */
	private LinkedList<ExercisesName> localExercise = new LinkedList<ExercisesName>();
	/**
	 * 数据库操作类
	 */
	private DatabaseUtil mDatabaseUtil;

	/**
	 * Action of the broadcast that makes receiver rebuild the displayed rows from the database.
	 */
	public static String updateExerciseStatus = "action.refresh.exercise.status";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_exercise);
		appContext = (AppContext) getApplication();
		initView();
		initListener();

		// Without a network only the no-network view is shown and no request is sent, so the list
		// stays empty until the screen is opened again.
		if (!UIUtils.isNetworkAvailable()) {
			lne_no_network.setVisibility(View.VISIBLE);
			no_data.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
		} else {
			// The loading dialog shown here is dismissed by message 1 or 19 from this first
			// request.
			DialogUtils.loading(this);
			requestData(1);
		}
		// The receiver is registered on both branches, which matches the unconditional
		// unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(updateExerciseStatus);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/***********************************************************************
	 * 控件初始化
	 ***********************************************************************/
	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("练习卷");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		// Auto load-more stays on until a short page arrives and message 18 turns it off.
		listview.setAutoLoadMore(true);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
	}

	/***********************************************************************
	 * 事件监听
	 ***********************************************************************/
	private void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The next page starts after the papers already fetched, so a failed page is
				// asked for again on the next load.
				start = listData.size();
				requestData(2);
			}
		});
	}

	/***********************************************************************
	 * 加载数据
	 ***********************************************************************/
	private void requestData(final int handlerType) {
		// start is the offset and limit the page size; for example, after two full pages start is
		// 24 and limit 12, so papers 24 to 35 are asked for.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("examPaperStatus", "allExercise");
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("accountId", String.valueOf(appContext.userInfo.accountid));
		params.put("examPaperType", "true");
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		params.put("app", "app");
		// The network call runs off the main thread; views are only touched later in mHandler.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String json;
				JSONArray jsonArray = null;
				try {
					json = HttpHelper.doCookiePost(ExerciseActivity.this, UrlHelper.exerciseUrl, params);
					AppLog.d("----课后练习题请求----", "json =" + json);
					JSONObject object = new JSONObject(json);
					JSONObject resultObject = object.getJSONObject("result");
					jsonArray = resultObject.getJSONArray("list");
					// handlerType selects the empty-result message: 19 shows the no-data view for
					// a first load, and 20 only ends the load-more for a later page.
					if (json == null || "".equals(json) || jsonArray.length() == 0) {
						switch (handlerType) {
						case 1:
							mHandler.sendEmptyMessage(19);
							break;
						case 2:
							mHandler.sendEmptyMessage(20);
							break;
						default:
							break;
						}
					} else {
						LinkedList<ExercisesName> exerciseInfos = JsonParse.getExerciseInfos(json);
						Message msg = new Message();
						msg.obj = exerciseInfos;
						// A page shorter than 12 is taken as the last one. Message 18 is queued
						// before the data message, so the handler removes the footer first. For
						// example, 5 papers queue 18 and then 2.
						if (exerciseInfos.size() < 12) {
							mHandler.sendEmptyMessage(18);
						}
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					switch (handlerType) {
					case 1:
						mHandler.sendEmptyMessage(19);
						break;
					case 2:
						mHandler.sendEmptyMessage(20);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/***********************************************************************
	 * 将练习卷插入数据库
	 ***********************************************************************/
	private void insertExercise(LinkedList<ExercisesName> exerciseList) {
		// Appends one localExercise entry for each input paper, in the same order, so adapter rows
		// stay lined up with listData.
		for (int i = 0; i < exerciseList.size(); i++) {
			try {
				ExercisesName exercisesName = new ExercisesName();
				exercisesName.setVideoid("");
				exercisesName.setSnapshot_id("");
				exercisesName.setOrgid("");
				exercisesName.setItemid("");
				exercisesName.setPaperid(exerciseList.get(i).getPaperid());
				exercisesName.setPapername(exerciseList.get(i).getPapername());
				exercisesName.setReadcount("2");
				boolean success = mDatabaseUtil.saveExercises(exercisesName);
				if (success) {
					localExercise.add(exercisesName);
				} else {
					localExercise.add(mDatabaseUtil.selectPapers(exerciseList.get(i).getPaperid()));
				}
			} catch (Exception e) {
				// A blank entry keeps the positions aligned when saving or lookup throws.
				localExercise.add(new ExercisesName());
			}

		}
		AppLog.d("localExercise", "" + localExercise.size());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First page: the adapter is built once over localExercise and reused later, so
			// further pages only need notifyDataSetChanged.
			case 1:
				LinkedList<ExercisesName> firstPage = (LinkedList<ExercisesName>) msg.obj;
				if (firstPage == null || firstPage.size() <= 0) {
					no_data.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					lne_no_network.setVisibility(View.GONE);
				} else {
					listData.addAll(firstPage);
					insertExercise(listData);
					if (exerciseAdapter == null) {
						exerciseAdapter = new ExerciseAdapter(ExerciseActivity.this, localExercise, mDatabaseUtil, mHandler);
						listview.setAdapter(exerciseAdapter);
					} else {
						exerciseAdapter.notifyDataSetChanged();
					}
					listview.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
					lne_no_network.setVisibility(View.GONE);
				}
				// Dismissed on both the empty and the filled branch.
				DialogUtils.dismissLoading();
				break;
			case 2:
				// Only the new page is inserted, because insertExercise appends to localExercise
				// and rows already there stay. onLoadMoreComplete runs even for an empty page.
				LinkedList<ExercisesName> morePage = (LinkedList<ExercisesName>) msg.obj;
				if (morePage != null && morePage.size() > 0) {
					listData.addAll(morePage);
					insertExercise(morePage);
					exerciseAdapter.notifyDataSetChanged();
				}
				listview.onLoadMoreComplete();
				break;
			case -1:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(ExerciseActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;

			// Stops further automatic loading after a short page.
			case 18:
				listview.setAutoLoadMore(false);
				listview.removeFooter();
				listview.onLoadMoreComplete();
				break;
			// The loading dialog is dismissed only if it is still showing.
			case 19:
				no_data.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				lne_no_network.setVisibility(View.GONE);
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d("----课后练习题异常或为空时----", "case 19");
				break;
			// Ends the load-more without changing the list, so the same offset is asked for on the
			// next scroll.
			case 20:
				Toast.makeText(ExerciseActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT).show();
				listview.onLoadMoreComplete();
				break;
			}
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.e("----课后练习题接受广播----", context.getPackageName() + "");
			// exerciseAdapter is still null if the broadcast arrives before a non-empty first
			// page has loaded; there are no rows to refresh then.
			if (exerciseAdapter != null) {
				// localExercise is cleared first because insertExercise appends; each paper in
				// listData is then read or saved again.
				localExercise.clear();
				insertExercise(listData);
				exerciseAdapter.notifyDataSetChanged();
			}
		}
	};
}
