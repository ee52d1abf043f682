/*
 * Drives a search screen with two modes, course and class package, picked by the text of the
 * change TextView, which jumpToSearchResult reads to choose the courseType extra for
 * SearchResultActivity. onCreate builds the views and applies the stored showCourseGrade setting
 * to decide whether a popup lets the user switch modes. It then loads per-user course history,
 * class history and, over HTTP, the hot keywords. Both histories live in SharedPreferences through
 * SearchHistoryUtils, keyed by username. The in-memory lists and their adapters are rebuilt from
 * storage after each save or clear, and the shared search_key field carries the keyword from list
 * taps, the edit box and the clear icon.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.HotSearchAdapter;
import com.veldelin.simpleness.adapter.SearchHistoryAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchHotKey;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {
	private DrawerLayout drawerLayout;
	private RelativeLayout rightLayout;
	protected static final String TAG="SearchHistoryActivity";
	private ListViewInScrollView search_history_listView;
	private TextView footview;
	/**
	 * Shared by list clicks, the IME search action and the clear icon. A list click only
	 * overwrites it when position is below the list size; otherwise the earlier value is used.
	 */
	private String search_key;
	private SearchHistoryAdapter searchHistoryAdapter;
	private SearchHistoryAdapter classSearchHistoryAdapter;
	private ArrayList<String> mHistoryList;
	private TextView cancel;
	private String netschoolId;
	private GridViewInScrollView gridView_hot;
	private HotSearchAdapter classHotSearchAdapter;
	private EditText mSearch_edit;
	private ImageView edit_delete;
	private String username;
	private TextView course;
	private LinearLayout layout_course;
	private LinearLayout layout_class;
	private TextView find_class;
	private TextView change;
	private ListViewInScrollView search_class_history_listView;
	private TextView class_footview;
	private ArrayList<String> mClassHistoryList;
	/**
	 * Character limit for the search box, enforced in SearchTextWatcher.afterTextChanged.
	 */
	private static final int MAX_COUNT = 100;
	/**
	 * 切换搜索类型的下拉图标
	 */
	private ImageView pop_choice;
	private PopupWindow popupWindow;
	/**
	 * View the mode popup drops down from, looked up by R.id.position.
	 */
	private View popupAnchor;
	
	private LinearLayout search_change;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_history);
		initView();
		// showCourseGrade is -1 when not stored. A value of 0 keeps both modes and the popup
		// switch. A value of 1 or 2 locks the screen to one mode and removes the click listener
		// that initView set on search_change. Any other value, including the default, leaves that
		// listener and the layout's initial visibility untouched.
		int showCourseGrade = SpUtils.getInstance(this).get("showCourseGrade", -1);
		if (showCourseGrade == 0) {//显示课程和报班
			pop_choice.setVisibility(View.VISIBLE);
			search_change.setOnClickListener(this);
		}else if(showCourseGrade == 1){//只显示课程
			pop_choice.setVisibility(View.INVISIBLE);
			changeLayout("课程",true,false);
			search_change.setOnClickListener(null);
		}else if(showCourseGrade == 2){//只显示报班
			pop_choice.setVisibility(View.INVISIBLE);
			changeLayout("报班",false,true);
			search_change.setOnClickListener(null);
		}
		// History and hot keywords load for both modes whatever showCourseGrade is; only which
		// layouts are visible differs.
		initData();
	}

	private void initData() {
		// Empty when no username is stored; the empty string is still passed to SearchHistoryUtils
		// as the history key.
		username = SpUtils.getInstance(this).get("username", "");
		initSearchCourseHistoryData();
		initCourseHotSearchData();
		initSearchClassHistoryData();//从sp中获取数据
	}


	private void initCourseHotSearchData() {
		// Hot keywords are fetched only when a netschoolId is stored. With no id, the grid keeps
		// no adapter and no toast is shown.
		netschoolId = SpUtils.getInstance(SearchHistoryActivity.this).get(
				"netschoolId", "");
		if (!TextUtils.isEmpty(netschoolId)) {
			boolean networkAvailable = UIUtils.isNetworkAvailable();
			if (networkAvailable) {
				HttpUtils httpUtils = new HttpUtils();
				// onSuccess passes the body to ParseData; onFailure does nothing, so on failure
				// the hot grid stays empty.
				httpUtils.send(HttpRequest.HttpMethod.GET, UrlHelper.getSearchHotKeyUrl(netschoolId),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								AppLog.d(TAG, UrlHelper.getSearchHotKeyUrl(netschoolId));
								ParseData(result);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
			} else {
				ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * A Gson parse error returns silently. The grid is filled only when the response deserializes
	 * to non-null and its success flag is true.
	 */
	protected void ParseData(String result) {
		SearchHotKey hotKey;
		try {
			hotKey = new Gson().fromJson(result, SearchHotKey.class);
		} catch (Exception e) {
			return;
		}
		if (hotKey != null && hotKey.success) {

			initGridView(hotKey);
		}
	}

	private void initGridView(final SearchHotKey hotKey) {
		// The adapter and the click handler read the same hotKey.keywordList.list, so a grid
		// position maps directly to the tapped keyword.
		HotSearchAdapter hotSearchAdapter = new HotSearchAdapter(this, hotKey.keywordList.list);
		gridView_hot.setAdapter(hotSearchAdapter);
		gridView_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A hot keyword tap is saved into course history, never class history, whatever
				// mode is showing. The course list is then reloaded before navigating.
				String keywords = hotKey.keywordList.list.get(position).keywords;
				SearchHistoryUtils.saveSearchHistoryToSP(SearchHistoryActivity.this, keywords,username);
				refreshHistoryData();
				jumpToSearchResult(keywords);
			}
		});
	}

	/**
	 * Rebuilds mHistoryList from the array stored for username. A null or empty array gives an
	 * empty list, which hides the clear footer. Each call creates a new list and a new adapter in
	 * place of the old ones.
	 */
	private void initSearchCourseHistoryData() {
		String[] history_array = SearchHistoryUtils.getSearchHistoryFromSP(this,username);
		/*
		 * 将字符串数组封装成String List
		 */
		mHistoryList = new ArrayList<String>();
		if(history_array!=null&&history_array.length>0){
			for (int i = 0; i < history_array.length; i++) {
				mHistoryList.add(history_array[i]);
			}
		}
		initHistoryListView();
	}

	/**
	 * Class-package counterpart of initSearchCourseHistoryData, reading the separate class history
	 * store for the same username.
	 */
	protected void initSearchClassHistoryData() {
		String[] history_class_array = SearchHistoryUtils.getSearchClassHistoryFromSP(this, username);
		mClassHistoryList = new ArrayList<String>();
		if(history_class_array!=null&&history_class_array.length>0){
			for (int i = 0; i < history_class_array.length; i++) {
				mClassHistoryList.add(history_class_array[i]);
			}
		}
		initClassHistoryListView();
	}
	private void initClassHistoryListView(){
		classSearchHistoryAdapter = new SearchHistoryAdapter(this,mClassHistoryList);
		// The footer is the clear-history control, shown only when there is something to clear.
		if(mClassHistoryList.size()>0){
			class_footview.setVisibility(View.VISIBLE);
		}else{
			class_footview.setVisibility(View.GONE);
		}
		search_class_history_listView.setAdapter(classSearchHistoryAdapter);
		search_class_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mClassHistoryList!=null&&mClassHistoryList.size()>0){
					if(!(mClassHistoryList.size()==position)){//位置超出历史记录时不取值
						search_key = mClassHistoryList.get(position).toString();
					}
				}
				if(!StringUtils.isEmpty(search_key)){
					jumpToSearchResult(search_key);
				}
			}
		});
		// Clearing removes the stored entries first, then empties the list and refreshes the
		// adapter. afterClassClickRemove then reloads from storage.
		class_footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mClassHistoryList!=null&&mClassHistoryList.size()>0){
					SearchHistoryUtils.clearSearchClassHistoryFromSP(SearchHistoryActivity.this,username);
					mClassHistoryList.clear();
					if(classSearchHistoryAdapter!=null){
						classSearchHistoryAdapter.refresh();
					}
					afterClassClickRemove();
				}
			}
		});
	}
	
	private void initHistoryListView() {
		searchHistoryAdapter = new SearchHistoryAdapter(this,mHistoryList);
		// Footer visibility follows the list size each time the list is rebuilt.
		if(mHistoryList.size()>0){
			footview.setVisibility(View.VISIBLE);
		}else{
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(searchHistoryAdapter);
		search_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mHistoryList!=null&&mHistoryList.size()>0){
					// A position equal to the size lies past the last entry. In that case
					// search_key keeps whatever value it held before, and the search runs only if
					// that value is non-empty.
					if(!(mHistoryList.size()==position)){
						search_key = mHistoryList.get(position).toString();
					}
				}
				if(!StringUtils.isEmpty(search_key)){
					jumpToSearchResult(search_key);
				}
			}
		});
		footview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks on an already empty list do nothing, so storage is only touched when
				// there are entries to clear.
				if(mHistoryList!=null&&mHistoryList.size()>0){
					SearchHistoryUtils.clearSearchHistoryFromSP(SearchHistoryActivity.this,username);
					mHistoryList.clear();
					if(searchHistoryAdapter!=null){
						searchHistoryAdapter.refresh();
					}
					afterClickRemove();
				}
			}
		});
	}
	/**
	 * 报班点击移除之后
	 */
	protected void afterClassClickRemove() {
		// Reloading goes through initClassHistoryListView, which already sets footer visibility
		// from the size; the check below repeats that for the empty case.
		initSearchClassHistoryData();
		if(mClassHistoryList.size()==0){
			class_footview.setVisibility(View.GONE);
		}
	}
	/**
	 * 课程点击移除之后
	 */
	protected void afterClickRemove() {
		initSearchCourseHistoryData();
		// Same as the class variant, applied to the course list and its footer.
		if(mHistoryList.size()==0){
			footview.setVisibility(View.GONE);
		}
	}

	/**
	 * 课程刷新
	 */
	protected void refreshHistoryData() {
		// initSearchCourseHistoryData installs a fresh adapter, so the notify call below acts on
		// that new adapter.
		initSearchCourseHistoryData();
		if(searchHistoryAdapter!=null){
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 报班刷新
	 */
	protected void refreshClassHistoryData() {
		initSearchClassHistoryData();
		if(classHotSearchAdapter!=null){
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The mode label decides courseType: "课程" sends course, "报班" sends allpackage, and any other
	 * label sends no courseType. The activity finishes after starting the result screen, so going
	 * back from results does not return here.
	 */
	protected void jumpToSearchResult(String search_key) {
		Intent intent = new Intent(this,SearchResultActivity.class);
		intent.putExtra("search_key", search_key);
		String courseType = change.getText().toString();
		if ("课程".equals(courseType)) {
			intent.putExtra("courseType", "course");
		}else if("报班".equals(courseType)){
			intent.putExtra("courseType", "allpackage");
		}
		startActivity(intent);
		finish();
	}
	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(this);
		search_history_listView = (ListViewInScrollView) findViewById(R.id.search_history_listView);
		search_class_history_listView = (ListViewInScrollView) findViewById(R.id.search_class_history_listView);
		footview = (TextView) findViewById(R.id.footview);
		class_footview = (TextView) findViewById(R.id.class_footview);
		edit_delete = (ImageView) findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);
		search_change = (LinearLayout) findViewById(R.id.search_change);//输入框和下拉框的left布局
		search_change.setOnClickListener(this);
		mSearch_edit = (EditText) findViewById(R.id.search_edit);
		gridView_hot = (GridViewInScrollView) findViewById(R.id.gridView_hot);
		change = (TextView) findViewById(R.id.change);
		popupAnchor = findViewById(R.id.position);
		layout_course = (LinearLayout) findViewById(R.id.layout_course);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		pop_choice = (ImageView) findViewById(R.id.pop_choice);
		mSearch_edit.addTextChangedListener(new SearchTextWatcher(mSearch_edit));
		mSearch_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Returning true only for IME_ACTION_SEARCH consumes that action; other
						// editor actions fall through to default handling.
						boolean flag = false;
					    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					    	flag=true;
					    	search_key = mSearch_edit.getText().toString().trim();
					    	if(TextUtils.isEmpty(search_key)){
					    		ToastUtils.makeText(SearchHistoryActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT);
					    	}else{
					    		// The keyboard is hidden first. Then the keyword is saved to the
					    		// history of the current mode, the result screen is started, and
					    		// that list is reloaded. If the label matches neither mode,
					    		// nothing happens after the keyboard hides.
					    		AppContext appContext = (AppContext)getApplication();
								UIUtils.hideSoftInput(appContext,mSearch_edit);
					    		String searchType = change.getText().toString();
								if ("课程".equals(searchType)) {
									if(!StringUtils.isEmpty(search_key)){
										SearchHistoryUtils.saveSearchHistoryToSP(SearchHistoryActivity.this, search_key,username);
										jumpToSearchResult(search_key);
										refreshHistoryData();
										mSearch_edit.setText("");
									}
								}else if("报班".equals(searchType)){
									if(!StringUtils.isEmpty(search_key)){
										SearchHistoryUtils.saveClassSearchHistoryToSP(SearchHistoryActivity.this, search_key,username);
										jumpToSearchResult(search_key);
										refreshClassHistoryData();
										mSearch_edit.setText("");
									}
								}
					    	}
					}
					return flag;
				}
			});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.search_change:
			showPopMenu();
			break;
		case R.id.edit_delete:
			// The clear icon only resets the text when the trimmed text is non-empty. Either way,
			// search_key ends up holding the trimmed text or the empty string.
			search_key = mSearch_edit.getText().toString().trim();
			if(!TextUtils.isEmpty(search_key)){
				search_key = "";
				mSearch_edit.setText(search_key);
			}
			break;
		}
	}
	
	/**
	 * 显示popupwindow
	 */
	private void showPopMenu() {
		// A new PopupWindow is built on every tap. Because it is focusable, outside-touchable and
		// has a background drawable, a tap outside it closes it.
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupmenu_subcategory, null);
		popupWindow = new PopupWindow(contentView,(int)getResources().getDimension(R.dimen.dp160), (int)getResources().getDimension(R.dimen.dp140), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Returning false passes each touch on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		course = (TextView) contentView.findViewById(R.id.course);
		find_class = (TextView) contentView.findViewById(R.id.find_class);
		course.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each option goes through changeLayout, which also dismisses the popup.
				changeLayout("课程",true,false);
			}
		});
		find_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeLayout("报班",false,true);
			}
		});
		// The popup appears 8dp below popupAnchor.
		popupWindow.showAsDropDown(popupAnchor, 0, (int)getResources().getDimension(R.dimen.dp8));
	}
    /**
     * 显示/隐藏切换布局
     */
	protected void changeLayout(String course,boolean layoutCourse,boolean layoutClass) {
		// The label set here is the mode that jumpToSearchResult and the IME handler read back, so
		// it must match the exact strings they compare against. onCreate calls this before any
		// popup exists, hence the null check.
		change.setText(course);
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
		if(layoutCourse){
			layout_course.setVisibility(View.VISIBLE);
		}else{
			layout_course.setVisibility(View.GONE);
		}
		if(layoutClass){
			layout_class.setVisibility(View.VISIBLE);
		}else{
			layout_class.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is examined, and the event is always passed to super, so hiding the
		// keyboard never swallows the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds, with the edges counted as outside. Example: an EditText at left 20 with width 300
	 * spans x 20 to 320; a touch at x 320 is not below right, so the keyboard is hidden.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			System.out.println("2----"+v.getClass());
		int[] location = { 0, 0 };
		v.getLocationInWindow(location);
		int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
		+ v.getWidth();
		if (event.getRawX() > left && event.getRawX() < right
			&& event.getRawY() > top && event.getRawY() < bottom) {
			return false;
			} else {
			return true;
			}
		}
		return false;
		}

	private void hideSoftInput(IBinder token) {
		// A null token means the focused view is not attached to a window, so there is nothing to
		// hide.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
			InputMethodManager.HIDE_NOT_ALWAYS);}}

	/**
	 * Keeps the clear icon in step with the text and caps the length at MAX_COUNT. temp, set in
	 * onTextChanged, holds the new text that afterTextChanged measures.
	 */
	class SearchTextWatcher implements TextWatcher {
		private CharSequence temp;  //变化后的文本
		private int editStart;   //光标开始位置
		private int editEnd;      //光标结束位置
		private EditText editText;
		public SearchTextWatcher(EditText edittext) {
			editText = edittext;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			  temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			 // Whenever the text contains a space, the cursor is moved to the end.
			 if (s.toString().contains(" ")) {
				    editText.setSelection(editText.getText().length());
				   }
		// The clear icon is visible only while the box holds any text, spaces included.
		if(mSearch_edit.getText().toString().equals("")){
			edit_delete.setVisibility(View.GONE);
		}else{
			edit_delete.setVisibility(View.VISIBLE);
		}
		      /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			  editStart = editText.getSelectionStart();
		      editEnd = editText.getSelectionEnd();
		      // delete(editStart-1, editEnd) removes the character just before the cursor up to
		      // the selection end. Example: typing one character at cursor 50 of a 100-character
		      // text gives length 101 and editStart 51, so characters 50 to 51 are removed and the
		      // cursor is put back at 51.
		      if ( temp.length() > MAX_COUNT) {
		    
		    	  ToastUtils.makeText(SearchHistoryActivity.this,"长度不能超过100个字",Toast.LENGTH_SHORT);
		        s.delete(editStart-1, editEnd);
		        int tempSelection = editStart;
		        editText.setText(s);
		        editText.setSelection(tempSelection);
		       }
		}
	}
}
