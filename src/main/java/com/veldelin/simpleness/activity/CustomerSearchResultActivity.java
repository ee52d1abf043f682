/*
 * Shows a paged list of courses matching a search word from the launching intent, and lets the
 * user start a new search from an edit bar on the same screen. requestData posts the query on a
 * pool thread and hands the parsed list back through mHandler. The handler then updates the list,
 * the empty view and the load-more state on the main thread. Pages are requested in steps of 12
 * through start. flag tells both requestData and the handler whether the current request is a new
 * search's first page (0) or a later page (1). A new search resets start, flag and listData before
 * calling requestData again.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.CustomerSearchResultAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSearchResultActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Codes for mHandler: MSG_Loading fills the list for a new search, MSG_LoadMore appends a
	 * later page and MSG_ErrorNet only shows a toast; requestData also sends 100 when a later page
	 * brings no rows.
	 */
	private static final int MSG_Loading = 1;
	private static final int MSG_LoadMore = 22;
	private static final int MSG_ErrorNet = -1;
	
	/**
	 * Page size sent as "limit"; a page with fewer rows than this turns load-more off in the
	 * handler.
	 */
	private int limit = 12;
	/**
	 * Offset of the last page requested: 0 for a new search, then 12, 24 and so on as load-more
	 * advances it.
	 */
	private int start = 0;
	/**
	 * Stays 0 until the first load-more of the current search, then becomes 1; a new search from
	 * the edit bar sets it back to 0.
	 */
	private int flag = 0;
	private CustomerSearchResultAdapter resultAdapter;
	private AppContext appContext;
	private RelativeLayout rel_title ; 
	private ImageView img_back;
	private RelativeLayout rel_search_edit;
	private TextView txt_key;
	private TextView txt_cancel;
	private EditText edt_search;
	private ImageView img_delete;
	private SingleLayoutListView list;
	private RelativeLayout rel_no_data;
	private LinearLayout lne_no_network;
	private List<Myclass> listData = new ArrayList<Myclass>();
	private String key;
	private View view_mengban;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_customized_search_result);
		
		key = getIntent().getStringExtra("key");
		appContext = (AppContext) getApplication();
		initView();
		// Without a network the no-network view is shown and no request is made, though the
		// listeners are still attached below.
		if (!UIUtils.isNetworkAvailable()) {
			lne_no_network.setVisibility(View.VISIBLE);
			rel_no_data.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
	
		} else {
			txt_key.setText(key);
			DialogUtils.loading(this, "正在加载");
			// First page: start is 0 and limit 12, so rows 0 to 11 are asked for.
			requestData(start,limit,MSG_Loading,key);
		}
		
		initListener();
	}
	
	private void initView() {
		
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		rel_search_edit = (RelativeLayout) findViewById(R.id.rel_search_edit);
		
		txt_key = (TextView) findViewById(R.id.txt_key);
		txt_key.setOnClickListener(this);
		
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);
		
		edt_search = (EditText) findViewById(R.id.edt_search);
		
		img_delete = (ImageView) findViewById(R.id.img_delete);
		img_delete.setOnClickListener(this);
		
		list = (SingleLayoutListView) findViewById(R.id.list);
		
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
		view_mengban = findViewById(R.id.view_mengban);
	}
	
		/**
		 * The form fields come from the arguments, not the fields, so start and limit are fixed at
		 * call time; handlerType picks the handler case the answer goes to.
		 */
		private void requestData(int start, int limit,final int handlerType,final String searchWord) {
			final HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("start",String.valueOf(start));
			params.put("limit",String.valueOf(limit));
			params.put("searchWord", searchWord);
			params.put("pageType", "pic");
			// orgId falls back to an empty string when no "netschoolId" is stored.
			params.put("orgId", SpUtils.getInstance(this).get("netschoolId",""));
			// The post runs off the main thread; every outcome, failures included, ends in one
			// message to mHandler, so views are only touched on the main thread.
			ThreadPoolUtil.getInstance().execute(new Runnable() {	
				@Override
				public void run() {
					try {
						String str = HttpHelper.doCookiePost(CustomerSearchResultActivity.this,UrlHelper.customerCourseUrl, params);
						new JSONObject(str).optInt("totalCount");
						JSONArray jsonArray = new JSONObject(str).getJSONObject("result").getJSONArray("list");
						// Only a non-empty "result.list" array leads to parsing, and the whole
						// response string, not just the array, goes to JsonParse.MyclassInfo.
						if (str != null && !"".equals(str) && jsonArray.length()!=0) {
							List<Myclass> myclassInfo = JsonParse.MyclassInfo(str);
							Message msg = new Message();
							msg.obj = myclassInfo;
							// 将消息发送到主线程的消息队列
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						} else {
							// After load-more, an empty page is sent as 100 to stop further
							// loading; for a new search's first page the message carries no obj,
							// which the MSG_Loading case treats as no results.
							if(flag!=0){
								Message m = new Message();
								m.what = 100;
								mHandler.sendMessage(m);
							} else {
								Message msg = new Message();
								msg.what = handlerType;
								mHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// A JSON failure of a later page is handled like "no more data"; any
						// other failure, or one of a new search's first page, re-sends
						// handlerType without obj, so the empty-list branch runs for that request.
						if (e instanceof JSONException && flag != 0) {
							Message m = new Message();
							m.what = 100;
							mHandler.sendMessage(m);
						} else {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					}
				}
			});
		}
		
		/**
		 * Created as a field, so it is bound to the thread that builds the activity, which is
		 * where all results from requestData are applied.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_Loading:
					List<Myclass> courses = (List<Myclass>) msg.obj;
					if (courses != null && courses.size() > 0) {
						listData.addAll(courses);
						// The adapter is built once over listData; later pages and new searches
						// change listData and only notify it.
						if(resultAdapter==null){
						    	resultAdapter = new CustomerSearchResultAdapter(CustomerSearchResultActivity.this, listData);
							list.setAdapter(resultAdapter);
						}else{
							resultAdapter.notifyDataSetChanged();
						}
						// A short page means there is nothing more: 7 rows with limit 12 turns
						// load-more off and removes the footer, while 12 rows leave it on.
						if(courses.size() < limit) {
							list.setAutoLoadMore(false);
							list.setCanLoadMore(false);
							list.removeFooter();
						} else {
							list.setAutoLoadMore(true);
							list.setCanLoadMore(true);
						}
						list.setVisibility(View.VISIBLE);
						rel_no_data.setVisibility(View.GONE);
						lne_no_network.setVisibility(View.GONE);
					}else{
						list.setAutoLoadMore(false);
						rel_no_data.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
						lne_no_network.setVisibility(View.GONE);
					}
					// The loading dialog opened before the request is closed here whether rows
					// came back or not.
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
					break;
			
				// With no obj, as after a non-JSON failure of a later page, nothing is appended,
				// but the adapter is still notified and onLoadMoreComplete still runs.
				case MSG_LoadMore:
					List<Myclass> moreCourses = (List<Myclass>) msg.obj;
					if (moreCourses != null && moreCourses.size() > 0) {
						listData.addAll(moreCourses);
						if(moreCourses.size() < limit) {
							list.setAutoLoadMore(false);
							list.setCanLoadMore(false);
						} else {
							list.setAutoLoadMore(true);
							list.setCanLoadMore(true);
						}
					}
					resultAdapter.notifyDataSetChanged();
					list.onLoadMoreComplete();
					break;
				// Sent by onLoadMore when no network is available; only a toast appears, and
				// onLoadMoreComplete is not called in this case.
				case MSG_ErrorNet:
					ToastUtils.makeText(CustomerSearchResultActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
					break;
				// Sent by requestData for an empty or unreadable later page; the toast only
				// shows during load-more.
				case 100:
					if(flag!=0){
						Toast.makeText(CustomerSearchResultActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT).show();
					} 
					list.setAutoLoadMore(false);
					list.setCanLoadMore(false);
					list.onLoadMoreComplete();
					DialogUtils.dismissLoading();
					break;
				default:
					break;
				}
			}
		};
	
		private void initListener() {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(CustomerSearchResultActivity.this,CourseDetailActivity_New.class);
					// The click position is shifted down by one before indexing listData, so
					// position 1 opens listData.get(0); the course id is passed as a string.
					intent.putExtra("course_id", listData.get(position-1).courseId+"");
					startActivity(intent);
				}
			});
			
			list.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					// Marks this search as past its first page, so an empty or unreadable answer
					// is treated as the end of the data.
					flag=1;
					if(UIUtils.isNetworkAvailable()){
						// Advances by a fixed 12, equal to limit: after the first page the next
						// requests ask for start 12, then 24.
						start = start+12;
						requestData(start,limit, MSG_LoadMore,key);
					}else {
						Message msg = new Message();
						msg.what = MSG_ErrorNet;
						mHandler.sendMessage(msg);
						}
					}
				});

			// Keeps the search text within 50 characters and shows the clear button only when the
			// trimmed text is non-empty.
			edt_search.addTextChangedListener(new TextWatcher() {
				CharSequence text;
				private int editEnd;
				private int editStart;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					text = s;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(edt_search.getText().toString().trim())){
						img_delete.setVisibility(View.GONE);
					}else{
						img_delete.setVisibility(View.VISIBLE);
					}
					editStart = edt_search.getSelectionStart();
					editEnd = edt_search.getSelectionEnd();
					// text is the value last seen by onTextChanged, which runs before this method
					// for the same edit.
					if (text.length() > 50) {
						ToastUtils.makeText(CustomerSearchResultActivity.this, "长度不能超过50个字", Toast.LENGTH_SHORT);
						// Removes the character just before the cursor, so typing a 51st character
						// at the end takes it out again; setText below makes this watcher run once
						// more with the shortened text.
						s.delete(editStart - 1, editEnd);
						int tempSelection = editEnd;
						edt_search.setText(s);
						edt_search.setSelection(tempSelection);
					}
				}
			});
			
			//设置输入框键盘 搜索 监听事件
			edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action is consumed; other actions return false
					// and keep their default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						final String search_key = edt_search.getText().toString().trim();
						if (TextUtils.isEmpty(search_key)) {
							ToastUtils.makeText(CustomerSearchResultActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
						}else {
							//隐藏软键盘
							UIUtils.hideSoftInput(appContext, edt_search);
							if (!StringUtils.isEmpty(search_key)) {
								DialogUtils.loading(CustomerSearchResultActivity.this, "正在加载");
								txt_key.setText(search_key);
								key = search_key;
								
								rel_title.setVisibility(View.VISIBLE);
								rel_search_edit.setVisibility(View.GONE);
								view_mengban.setVisibility(View.GONE);
								
								// A new search starts over: offset 0, first-page mode, and an
								// emptied listData that the adapter is notified of before the
								// request is sent.
								start = 0;
								flag = 0;
								listData.clear();
								if (resultAdapter != null) {
									resultAdapter.notifyDataSetChanged();
								}
								requestData( start, limit, MSG_Loading, key);
							}
						}
						return true;
					}
					return false;
				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				this.finish();
				break;

			// Closes the edit bar without searching, so key and the listed rows stay unchanged.
			case R.id.txt_cancel:
				UIUtils.hideSoftInput(appContext, edt_search);
				rel_title.setVisibility(View.VISIBLE);
				rel_search_edit.setVisibility(View.GONE);
				view_mengban.setVisibility(View.GONE);
				break;

			case R.id.img_delete:
				edt_search.setText("");
				break;

			// Opens the edit bar prefilled with the current search word, with the cursor at the
			// end of its trimmed length, and shows the overlay; the title bar is made INVISIBLE
			// rather than GONE, so it keeps its space.
			case R.id.txt_key:
				edt_search.setText(key);
				edt_search.setSelection(edt_search.getText().toString().trim().length());
				edt_search.requestFocus();
				UIUtils.showSoftInput(appContext);
				rel_search_edit.setVisibility(View.VISIBLE);
				view_mengban.setVisibility(View.VISIBLE);
				rel_title.setVisibility(View.INVISIBLE);
				
				break;

			default:
				break;
			}
		}
}
