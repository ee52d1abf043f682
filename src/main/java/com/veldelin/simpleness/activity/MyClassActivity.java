/*
 * Shows course entries in three swipeable tabs, each a paged list loaded from one endpoint with a
 * different courseType. On creation the first page of each tab is fetched in turn: requestData
 * runs the POST on a pool thread and posts the result to mHandler, whose case 1 starts the second
 * tab's request, case 2 the third, and case 3 closes the loading dialog. Pulling up a list fetches
 * its next page under handler codes 22 to 24. Codes 18 to 20 switch off a list's footer once a
 * short or empty page shows its data has run out. The pager's selected page drives the tab colors
 * and a sliding cursor image, and is stored in choosed, which also gates load-more.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.MyclassAdapter;
import com.veldelin.simpleness.entity.Myclass;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three tab labels and the back image.
 */
public class MyClassActivity extends BaseActivity implements View.OnClickListener{

	private ImageView img_back;
	private TextView title, class_network, class_all, class_presale;
	
	/**
	 * Page size sent as "limit"; requestData also treats a page under 12 rows as the last one,
	 * which matches this value.
	 */
	private int limit = 12;
	/**
	 * Row offsets for each tab's next request. Load-more sets each to its list's size just before
	 * requesting, while the initial chain uses startnetwork and startpresale as they stand (0 on
	 * first creation).
	 */
	private int startall = 0;
	private int startnetwork = 0;
	private int startpresale = 0;
	/**
	 * Set to 1 by every load-more attempt and never reset in this class. While it is 0, an empty
	 * page is delivered under the request's own handler code so the initial chain advances; once
	 * it is 1, an empty page becomes code 100 with a "no more data" toast.
	 */
	private int flag = 0;
	
	private MyclassAdapter allListAdapter, networkListAdapter, presaleListAdapter;
	//课程列表
	private List<Myclass> all_class_List_Data = new ArrayList<Myclass>();
	private List<Myclass> network_class_List_Data = new ArrayList<Myclass>();
	private List<Myclass> presale_class_List_Data = new ArrayList<Myclass>();

	private SingleLayoutListView allList, networkList, presaleList;
	/**
	 * No-data panels, shown in place of a list when its first page comes back empty or null.
	 */
	private RelativeLayout all_no_data, network_no_data, presale_no_data;
	
	private View all_layout, network_layout, presale_layout;
	/**
	 * Cover view hidden only in case 3, when the third initial request has answered, so it stays
	 * up if the chain never starts.
	 */
	private View view_bg;
	
	//底部下划线
	private ImageView cursor;
	private int currIndex = 0; 
	/**
	 * bmpW is the cursor bitmap width, pointerOffset the left margin that centers it within one
	 * tab's third of the screen, and pageOffset the distance between two neighboring tabs' cursor
	 * positions.
	 */
	private int bmpW,pageOffset,pointerOffset;

	/**
	 * Previous and current selected page, used to recolor the old tab and the new one.
	 */
	private int position_change,position_current;
	private LinkedList<TextView> txt_tab;
	private ViewPager viewpager;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Public static copy of the selected page index, updated on every page selection.
	 */
	public static int currentPageIndex = 0;
	
	/**
	 * Index of the selected page (0 all, 1 package, 2 presellPackage); a list's load-more runs a
	 * request only when this matches its own tab.
	 */
	private int choosed = 0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_my_class);
		// initView must come first because initListener attaches to the lists it finds; initData
		// runs last so replies arrive after the listeners are set.
		initView();
		initListener();
		initData();
	}
	
	//初始化界面
	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("我的报班");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		
		view_bg = findViewById(R.id.view_bg);
		
		// All three pages inflate the same layout, so each lookup below goes through its own root
		// view to get distinct lists and panels.
		all_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		network_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		presale_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);

		all_no_data = (RelativeLayout) all_layout.findViewById(R.id.rel_no_data);
		network_no_data = (RelativeLayout) network_layout.findViewById(R.id.rel_no_data);
		presale_no_data = (RelativeLayout) presale_layout.findViewById(R.id.rel_no_data);
		
		allList = (SingleLayoutListView) all_layout.findViewById(R.id.custom_course_class_list);
		networkList = (SingleLayoutListView) network_layout.findViewById(R.id.custom_course_class_list);
		presaleList = (SingleLayoutListView) presale_layout.findViewById(R.id.custom_course_class_list);
		
		class_all = (TextView) findViewById(R.id.class_all);
		class_all.setOnClickListener(this);
		class_network = (TextView) findViewById(R.id.class_network);
		class_network.setOnClickListener(this);
		class_presale = (TextView) findViewById(R.id.class_presale);
		class_presale.setOnClickListener(this);
		
		txt_tab = new LinkedList<TextView>();
		txt_tab.add(class_all);
		txt_tab.add(class_network);
		txt_tab.add(class_presale);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		viewList.add(all_layout);
		viewList.add(network_layout);
		viewList.add(presale_layout);
		
		allList.setAutoLoadMore(true);
		networkList.setAutoLoadMore(true);
		presaleList.setAutoLoadMore(true);
		
		// The constructor installs the adapter on the pager and as its page-change listener, so
		// the instance need not be kept.
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);
		
		cursor = (ImageView) findViewById(R.id.cursor);
		initCursorPosition();
	}
	
	//初始化下标的位置
	private void initCursorPosition() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tiao).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a 1080 px screen and a 120 px bitmap give (360 - 120) / 2 = 120 px margin and
		// pageOffset = 2 * 120 + 120 = 360, one third of the width; tab 2 then sits 720 px right
		// of tab 0.
		pointerOffset = (screenW/3 - bmpW)/2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(pointerOffset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		pageOffset = pointerOffset*2+bmpW;//滑动的偏移量
	}
	
	//初始化数据
	private void initData() {
		// Only the first tab is cleared here; the handler clears the other two just before their
		// own requests.
		all_class_List_Data.clear();
		if (!UIUtils.isNetworkAvailable()) {
			 // Offline, nothing is requested, so the chain never starts, no dialog appears and
			 // view_bg stays visible.
			 ToastUtils.makeText(MyClassActivity.this, "网络异常", Toast.LENGTH_SHORT);
		}else {
			 DialogUtils.loading(MyClassActivity.this, "正在加载");
			 // Type 1 with handler code 1 starts the chain all, then package, then presellPackage.
			 requestData(startall, limit, 1, 1, "all");
		}
	}

	//初始化监听事件
	private void initListener() {
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyClassActivity.this, CourseDetailActivity_New.class);
				// position - 1 maps the list view position to the data index, so the first data
				// row is expected at list position 1.
				intent.putExtra("course_id", all_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", all_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyClassActivity.this, CourseDetailActivity_New.class);
				intent.putExtra("course_id", network_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", network_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		presaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyClassActivity.this, CourseDetailActivity_New.class);
				intent.putExtra("course_id", presale_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", presale_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		//上拉加载
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// flag is set before the check, so even a refused load-more switches later empty
				// replies to end-of-data handling.
				flag = 1;
				// Only the selected tab's list may fetch. Otherwise, or offline, the footer is
				// stopped and code -1 shows the network toast, even when the tab check was the
				// cause.
				if (!UIUtils.isNetworkAvailable() || choosed != 0) {
					allList.onLoadMoreComplete();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}else {
					// The next page starts after the rows already held, so a page whose request
					// failed is asked for again rather than skipped.
					startall = all_class_List_Data.size();
					requestData(startall, limit, 1, 22, "all");
				}

			}
		});
		
		networkList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				flag = 1;
				if (!UIUtils.isNetworkAvailable() || choosed != 1) {
					networkList.onLoadMoreComplete();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}else {
					startnetwork = network_class_List_Data.size();
					requestData(startnetwork, limit, 2, 23, "package");
				}
				

			}
		});
		
		presaleList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				flag = 1;
				if (!UIUtils.isNetworkAvailable() || choosed != 2) {
					presaleList.onLoadMoreComplete();
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}else {
					startpresale = presale_class_List_Data.size();
					requestData(startpresale, limit, 3, 24, "presellPackage");
				}

			}
		});
		
	}
	
	
	/**
	 * Created on the UI thread during field setup, so messages sent from pool threads in
	 * requestData are handled on the UI thread; list data and views change only here.
	 */
	private Handler mHandler = new Handler(){
    	@SuppressWarnings("unchecked")
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
				// Codes 1 to 3 carry a tab's first page, or a null obj after an empty page or an
				// error. Each adds the rows or shows the no-data panel, creates the adapter on
				// first use, then starts the next tab's request.
				List<Myclass> allPage = (List<Myclass>) msg.obj;
				if (allPage != null && allPage.size() > 0) {
					all_class_List_Data.addAll(allPage);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
				}else {
					all_no_data.setVisibility(View.VISIBLE);
					allList.setVisibility(View.GONE);
				}
				if (allListAdapter != null) {
					allListAdapter.notifyDataSetChanged();
					allList.onLoadMoreComplete();
				}else {
					allListAdapter = new MyclassAdapter(MyClassActivity.this, all_class_List_Data);
					allList.setAdapter(allListAdapter);
				}
				// Clearing right before the request keeps a repeated chain from doubling rows; the
				// request uses startnetwork, which stays 0 unless a load-more has moved it.
				network_class_List_Data.clear();
				requestData(startnetwork, limit, 2, 2, "package");
				break;
			case 2:
				List<Myclass> networkPage = (List<Myclass>) msg.obj;
				if (networkPage != null && networkPage.size() > 0) {
					network_class_List_Data.addAll(networkPage);
					networkList.setVisibility(View.VISIBLE);
					network_no_data.setVisibility(View.GONE);
				}else {
					network_no_data.setVisibility(View.VISIBLE);
					networkList.setVisibility(View.GONE);
				}
				if (networkListAdapter != null) {
					networkListAdapter.notifyDataSetChanged();
					networkList.onLoadMoreComplete();
				}else {
					networkListAdapter = new MyclassAdapter(MyClassActivity.this, network_class_List_Data);
					networkList.setAdapter(networkListAdapter);
				}
				presale_class_List_Data.clear();
				requestData(startpresale, limit, 3, 3, "presellPackage");
				break;
			case 3:
				List<Myclass> presalePage = (List<Myclass>) msg.obj;
				if (presalePage != null && presalePage.size() > 0) {
					presale_class_List_Data.addAll(presalePage);
					presaleList.setVisibility(View.VISIBLE);
					presale_no_data.setVisibility(View.GONE);
				}else {
					presale_no_data.setVisibility(View.VISIBLE);
					presaleList.setVisibility(View.GONE);
				}
				if (presaleListAdapter != null) {
					presaleListAdapter.notifyDataSetChanged();
					presaleList.onLoadMoreComplete();
				}else {
					presaleListAdapter = new MyclassAdapter(MyClassActivity.this, presale_class_List_Data);
					presaleList.setAdapter(presaleListAdapter);
				}
				// End of the chain: all three tabs have answered, so the cover and dialog are
				// removed.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				break;
			case 100:
				// Code 100 marks end of data during load-more; only the selected tab's footer is
				// stopped.
				if (flag != 0) {
					Toast.makeText(MyClassActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT).show();
				}
				if (choosed == 0) {
					allList.onLoadMoreComplete();
				}
				if (choosed == 1) {
					networkList.onLoadMoreComplete();
				}
				if (choosed == 2) {
					presaleList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
			case -1:
				ToastUtils.makeText(MyClassActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;
			// Codes 18 to 20 arrive before the page message of a short or empty page and turn off
			// auto load-more and the footer on that list for good.
			case 18:
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 19:
				networkList.setAutoLoadMore(false);
				networkList.removeFooter();
				networkList.onLoadMoreComplete();
				break;
			case 20:
				presaleList.setAutoLoadMore(false);
				presaleList.removeFooter();
				presaleList.onLoadMoreComplete();
				break;
			// Codes 22 to 24 append a load-more page; a null obj only stops the footer. They rely
			// on the adapter the initial chain created.
			case 22:
				if (msg.obj != null) {
					all_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23:
				if (msg.obj != null) {
					network_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				networkListAdapter.notifyDataSetChanged();
				networkList.onLoadMoreComplete();
				break;
			case 24:
				if (msg.obj != null) {
					presale_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				presaleListAdapter.notifyDataSetChanged();
				presaleList.onLoadMoreComplete();
				break;
			}
    	}
    };
    
    //HTTP请求
    private void requestData(final int start, final int limit, final int type, final int handlerType, final String courseType){
    	// Parameters are built on the calling UI thread; orgId falls back to an empty string when
    	// no "netschoolId" is stored.
    	final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("courseType", courseType);
		params.put("pageType", "pic");
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
	
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
	    			String json = HttpHelper.doCookiePost(MyClassActivity.this, UrlHelper.myClassListUrl, params);
	    			// totalCount is read and discarded; only the list length decides which
	    			// messages are sent.
	    			new JSONObject(json).optInt("totalCount");
	    			JSONArray jsonArray = new JSONObject(json).getJSONObject("result").getJSONArray("list");
					// An empty list counts as no data: the footer for this type is turned off,
					// then code 100 or the request's own code follows, depending on flag.
					if (json == null || "".equals(json) || jsonArray.length() == 0) {
						switch (type) {
						case 1:
							mHandler.sendEmptyMessage(18);
							break;
						case 2:
							mHandler.sendEmptyMessage(19);
							break;
						case 3:
							mHandler.sendEmptyMessage(20);
							break;
						}
						//当是上拉加载的时候没有获取到数据，说明数据已经加载完
						if (flag != 0) {
							Message m = new Message();
							m.what = 100;
							mHandler.sendMessage(m);
						}else {
							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					}else {
						List<Myclass> myclassInfo = JsonParse.MyclassInfo(json);
						Message msg = new Message();
						msg.obj = myclassInfo;
						// A page shorter than 12 rows is taken as the last one. For example, 5
						// rows sends 18, 19 or 20 first and then the rows under handlerType, and
						// since the handler processes messages in order, the footer is already
						// gone when the rows arrive.
						if (myclassInfo.size() < 12) {
							switch (type) {
							case 1:
								mHandler.sendEmptyMessage(18);
								break;
							case 2:
								mHandler.sendEmptyMessage(19);
								break;
							case 3:
								mHandler.sendEmptyMessage(20);
								break;
							}
						}
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On load-more a JSONException, for example when "result" or "list" is absent,
					// is treated like the end of data (what=100). Any other failure, and any failure
					// of the initial chain, still sends handlerType with a null obj, so the initial
					// chain keeps moving and the tab shows its no-data view.
					if(e instanceof JSONException && handlerType > 3){
						Message m = new Message();
						m.what = 100;
						mHandler.sendMessage(m);
					}else {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				}
				
			}
		});
	
    }
	
	@Override
	public void onClick(View v) {
		// Tab labels only move the pager; onPageSelected then updates choosed, the colors and the
		// cursor.
		switch (v.getId()) {
		
		case R.id.class_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.class_network:
			viewpager.setCurrentItem(1);
			break;
		case R.id.class_presale:
			viewpager.setCurrentItem(2);
			break;
			
		case R.id.img_back:
			finish();
			break;

		}
	}
	
	//改变tab中字体颜色
	private void changeTabView(int position_change,int position_current){
		// The old tab is set to the plain color first, so when both indexes are equal the second
		// call wins and the tab keeps the theme color.
		txt_tab.get(position_change).setTextColor(getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.theme_color));
	}
	/**
	 * 重置游标位置
	 */
	private void resetCursorPosition(int currentindex, int pageoffset){
		// Skips an out-of-range index or the current one; the bound of 3 admits one index beyond
		// the three pages.
		if(currentindex<0 || currentindex>3 || currIndex == currentindex){
			return;
		}
		// Moves from the old tab's x to the new one's, relative to the matrix start set in
		// initCursorPosition; with pageOffset 360, tab 1 to tab 2 animates from 360 to 720.
		Animation animation = new TranslateAnimation(
				currIndex*pageoffset, currentindex*pageoffset, 0, 0); 
		currIndex = currentindex;
		animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(200);// 动画持续时间
		cursor.startAnimation(animation);// 是用ImageView来显示动画
	}
	
	
	
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		private List<View> viewLists;
		private ViewPager viewPager;
		public ViewPagerAdapter(List<View> list, ViewPager viewPager){
			this.viewLists = list;
			this.viewPager = viewPager;
			// A limit of 3 with three pages keeps every page attached, so the lists keep their
			// rows and scroll position when tabs change.
			this.viewPager.setOffscreenPageLimit(3);//设置页面之间相互切换的缓存数量
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewLists.get(position));
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }
		@Override
		public int getCount() {
			return viewLists.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view==o;
		}
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
        	// choosed now names the visible tab, so only its list is allowed to load more.
        	if (choosed!=position) {
        		choosed = position;
        	}
            currentPageIndex = position;
			///改变tab颜色
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
			//重设游标位置
			resetCursorPosition(position, pageOffset);
        }
    }

}
