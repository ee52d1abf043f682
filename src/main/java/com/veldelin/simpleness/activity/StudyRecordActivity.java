/*
 * Shows the user's study records in a paged list that loads more rows as the user scrolls. Pages
 * of limit rows are fetched on the thread pool by getStudyHistory, starting at offset start. Each
 * result is posted to mHandler as a code: 2 for an error, 3 for no network, 4 for the last page, 5
 * for an empty page, or LOAD_DATA_FINISH with the records. The handler appends rows to list,
 * switches between the list and the no-data view, and closes the loading dialog. Tapping a row
 * opens the course detail screen for that record's itemid.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.XuelijiluAdapter;
import com.veldelin.simpleness.entity.Xuelijilu;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**学习记录界面**/
public class StudyRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private SingleLayoutListView listView;
	private List<Xuelijilu> list = new ArrayList<Xuelijilu>();
	private TextView title;
	private ImageView img_back;
	private RelativeLayout rel_no_data;
	private XuelijiluAdapter recordAdapter;
	/**
	 * limit is the page size and start is the record offset; onLoadMore adds 12 to start before
	 * each later page.
	 */
	public int limit=12;
	public int start=0;
	/**
	 * Kept distinct from codes 2 to 5 so the handler can tell page data apart from status codes.
	 */
	private final static int LOAD_DATA_FINISH = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.xuexijilu);
		init();
	}
	private void init() {
		initUI();
		initData();
	}
	private void initData() {
		// This loading dialog is dismissed by handler codes 2, 4 and 5 and by LOAD_DATA_FINISH.
		DialogUtils.loading(this, "正在加载");
		loadFirstPage();
	}
	private void initUI() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("学习记录");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		rel_no_data = (RelativeLayout)findViewById(R.id.rel_no_data);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (SingleLayoutListView) findViewById(R.id.xuexijilulist);
		// Auto load-more stays on until handler code 4 or 5 turns it off.
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(UIUtils.isNetworkAvailable()){
					// start grows before the worker reads it, so the second page asks for offset
					// 12 and the third for 24.
					start+=12;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							getStudyHistory(start+"", limit+"",LOAD_DATA_FINISH);
						}
					});
				}else{
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		});
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Runs on a worker thread. It reads result.list from the response and reports everything
	 * through mHandler, never touching views directly.
	 */
	public void getStudyHistory(String start,String limit,final int type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("limit", limit);
		params.put("start", start);
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		String json;
		try {
			json = HttpHelper.doCookiePost(this, UrlHelper.studyRecordUrl, params);
			JSONObject jsonObject = new JSONObject(json).getJSONObject("result");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// An empty list array sends code 5.
			if (json != null && !"".equals(json) && jsonArray.length()!= 0) {
				List<Xuelijilu> records = JsonParse.getStudyHistory(json);
				// Fewer than 12 rows marks the last page. Example: 7 rows send code 4 first, which
				// stops auto-loading, and then the data message appends the 7 rows.
				if(records.size()<12){
					mHandler.sendEmptyMessage(4);
				}
				Message msg = new Message();
				msg.obj = records;
				msg.what = type;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}
	
	public void loadFirstPage() {
		// The list is cleared on the UI thread before the fetch. start is not reset here, so the
		// request uses whatever offset start holds.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				getStudyHistory(start+"", limit+"",LOAD_DATA_FINISH);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(UIUtils.isNetworkAvailable()){
			Intent intent = new Intent(StudyRecordActivity.this,CourseDetailActivity_New.class);
			// position-1 maps the tapped row onto list, so row 1 is list index 0.
			System.out.println("type--"+list.get(position-1).coursetype);
			System.out.println("type--"+list.get(position-1).itemid);
			// Records of type "course" send only course_id; any other type also sends snapshot_id.
			if (list.get(position-1).coursetype.equals("course")) {
				intent.putExtra("course_id", list.get(position-1).itemid + "");
			}else{
				intent.putExtra("course_id", list.get(position-1).itemid + "");
				intent.putExtra("snapshot_id", list.get(position-1).itemid	+ "");
			}
			startActivity(intent);
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// The dialog is dismissed only if it is still showing.
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			case 3:
				ToastUtils.makeText(StudyRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
				listView.onLoadMoreComplete();
				break;
			case 4:
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			case 5:
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				// Rows from earlier pages stay visible; the no-data view appears only when nothing
				// has loaded.
				if(list!=null&&list.size()>0){
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			case LOAD_DATA_FINISH:
				// msg.obj is the record list built in getStudyHistory, appended after the rows
				// already shown.
				list.addAll((List<Xuelijilu>) msg.obj);
				if(list!=null&&list.size()>0){
					listView.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
				}
				// The first page creates and sets the adapter. Later pages only notify it and end
				// the load-more state.
				if (recordAdapter != null) {
					recordAdapter.notifyDataSetChanged();
					listView.onLoadMoreComplete();
				} else {
					recordAdapter = new XuelijiluAdapter(StudyRecordActivity.this,list);
					listView.setAdapter(recordAdapter);
				}
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				break;
			}
		}
	};
	
	
	
	
	
}
