/*
 * Builds the app's home screen from one server request and routes its taps to other screens.
 * initData checks the login and network, then fetches the home JSON for the stored netschool id on
 * an AsyncTask. ParseData maps it with Gson and rebuilds root_layout with one inflated module per
 * entry in the server's list, in that order: banner pager, quick entries, custom grid, category
 * grid, three four-slot course/class blocks and a news list. Taps go through onClick, adapter item
 * listeners and the jump helpers, which open activities with extras such as "flag". The banner's
 * pager, list, dot indicator and auto-rotation Handler are fields shared by setBannerData,
 * BannerAdapter, TopTouchListener and onDestroyView.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.BrowerActivity;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NewsInfoListActivity;
import com.veldelin.simpleness.activity.NewsInfoListDetailActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.adapter.FreeDefineAdapter;
import com.veldelin.simpleness.adapter.HomeCategoryAdapter;
import com.veldelin.simpleness.adapter.HomeNewsAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.HomePageDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for every fixed header, "more" label and quick-entry
 * button that ParseData wires up; onClick tells them apart by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Application object; its login flag and userInfo gate initData, and logout clears userInfo.
	 */
	private AppContext appContext;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * A pull without network shows a toast and stops the spinner right away. Otherwise
	 * initData(true) runs, and initData or ParseData stops the spinner.
	 */
	private final SwipeRefreshLayout.OnRefreshListener mOnRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				swipeRefreshLayout.setRefreshing(false);
				return ;
			}
			initData(true);
		}
	};
	/**
	 * Host activity cast from getActivity(); onClick calls its moveFragment with tab indexes 1, 2
	 * and 3.
	 */
	private MainActivity mainActivity;
	/**
	 * Drives the banner's auto-rotation; null whenever no rotation loop exists for the current
	 * view.
	 */
	private Handler mHandler;
	/**
	 * This and the next three show names are copied from the server modules in ParseData and
	 * passed as the "showName" extra when a section header is tapped.
	 */
	private String recommendClassShowName;
	private String newsShowName;
	private String hotCourseShowName;
	private String recommendCourseShowName;
	private LinearLayout root_layout;
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> hotCourselist;
	/**
	 * Banner entries; getCount, instantiateItem, the click router and the rotation Handler all
	 * read this field, so a refresh that replaces it is seen by all of them.
	 */
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> mBannerlist;
	private String companyName;
	private String courseCategoryShowName;
	private BannerAdapter bannerAdapter;
	private ViewPager mViewPager;
	//红色点
	private View viewRedPoint;
	private LinearLayout llPointGroup;
	//两点间的距离
	private int mPointWidth;
	private View mHomeView;
	/**
	 * The server's module list; each element's name picks which block ParseData builds.
	 */
	private ArrayList<HomePageDetail.Result.Modle> allHomeDataList;
	private View layout_fast_enter;
	private FreeDefineAdapter freeDefineAdapter;
	private View news_layout;
	private GridViewInScrollView gridView_recommend;
	private GridViewInScrollView gridView_hot;
	private GridViewInScrollView gridView_guess;
	private GridViewInScrollView gridView_free_define;
	private ListViewInScrollView listView_news;
	private TextView title_news;
	private HomeNewsAdapter homeNewsAdapter;
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> freeDefineList;
	private View fast_layout;
	private View category_layout;
	private HomeCategoryAdapter courseCategoryAdapter;
	private GridViewInScrollView gridView_course_category;
	private TextView title_course;
	/**
	 * Starts as an empty list so the field is never null before the first parse; ParseData
	 * replaces it with the server list.
	 */
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> courseCategoryDatalist = new ArrayList<HomePageDetail.Result.Modle.HomeList.Datail>();
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> recommendCourselist;
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> baoBanlist;
	private ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> homeNewsList;
	private Context context;
	private View recommend_layout;
	private View hot_layout;
	private View class_layout;
	private View banner_layout;
	/**
	 * The latest parsed response; ParseData sets it to null before parsing on a refresh.
	 */
	private HomePageDetail homeDetailData;
	private LinearLayout saoyisao;
	private LinearLayout mycourse;
	private LinearLayout history;
	private LinearLayout download;
	/**
	 * Read from SpUtils on every initData call and put into the home URL, so a changed value takes
	 * effect on the next load.
	 */
	private String netschoolId;
	private TextView title_class;
	private TextView title_hot;
	private TextView title_recommand;
	
	/**
	 * Log tag; the int constants below are sent as the "flag" extra to SearchResultActivity, one
	 * value per entry point.
	 */
	protected static final String TAG = "HomeFragment";
	protected static final int HOME_CATEGORY = 11;
	protected static final int HOME_RECOMMEND_COURSE = 12;
	protected static final int HOME_HOT_COURSE = 13;
	protected static final int HOME_RECOMMEND_CLASS = 15;
	protected static final int HOME_BANNER_FAST = 16;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mHomeView = inflater.inflate(R.layout.home_fragment, container, false);
		context = getActivity();
		mainActivity = (MainActivity) getActivity();
		appContext = (AppContext) getActivity().getApplication();
		// initView must run before initData, because initData and ParseData use swipeRefreshLayout
		// and root_layout, which only initView finds.
		initView();
		initData(false);
		return mHomeView;
	}
	
	private void initView(){
		root_layout = (LinearLayout) mHomeView.findViewById(R.id.root_layout);
		swipeRefreshLayout = (SwipeRefreshLayout) mHomeView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(mOnRefresh);
		// The same color is passed in all four slots, so the spinner shows one theme color.
		swipeRefreshLayout.setColorScheme(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
	}

	
	/**
	 * Loads the home data. refresh is true only for pull-to-refresh and tells ParseData to stop
	 * the spinner when done. Not logged in, or logged in as "guest", means no request at all: the
	 * screen stays empty and the spinner stops.
	 */
	private void initData(final boolean refresh){
		if(!appContext.isLogin() || "guest".equalsIgnoreCase(appContext.userInfo.username)){
			swipeRefreshLayout.setRefreshing(false);
			return ;
		}
		// companyName is read here but this class uses only netschoolId in the request.
		netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		companyName = SpUtils.getInstance(context).get("companyName", "");
		// Reached from a pull only if the network was up a moment earlier, because the refresh
		// listener checks first.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return ;
		}
		// A blocking loading dialog stays up until onPostExecute dismisses it.
		DialogUtils.loading(context, "加载中");
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; a null result is treated below as a failed request.
				return HttpHelper.doCookieGet(HomeFragment.this.context,UrlHelper.getHomeUrl(netschoolId));
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismisses only if the dialog is still showing, so a dialog already closed
				// elsewhere is not touched.
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				// A page left before the answer came is no longer attached, and the answer is dropped.
				if(getActivity() == null){
					return;
				}
				AppLog.d(TAG, UrlHelper.getHomeUrl(netschoolId));
				// isSuccess defaults to true, so a body with no "success" key counts as success.
				// If the body is not JSON, the exception is logged and the defaults stand, so
				// ParseData still runs; its Gson call then fails and shows the toast there.
				boolean isSuccess = true;
				String message = "服务器异常";
				if(result != null){
					try {
						JSONObject json = new JSONObject(result);
						isSuccess = json.optBoolean("success", true);
						message = json.optString("message", "服务器异常");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A body with "success": false, and a null result, both sign the user out with
					// the server's message or the default text.
					if(!isSuccess){
						logout(message);
					}else{
						ParseData(result,refresh);
					}
				}else{
					logout(message);
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	/**
	 * Signs the user out: shows the message, clears the stored password, the static cookie and
	 * userInfo, starts DownloadService and stops CheckOnlineService. It then closes all tracked
	 * activities and opens LoginActivity. The toast goes first because later steps use
	 * getActivity() while the fragment is still attached.
	 */
	private void logout(String message) {
		ToastUtils.makeTip(getActivity(), message, Toast.LENGTH_LONG, false);
		SpUtils.getInstance(getActivity()).put("password", "");
		AppContext.Cookie = null;
		appContext.userInfo = null;
		Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
		getActivity().startService(downloadIntent);
		getActivity().stopService(new Intent(getActivity(), CheckOnlineService.class));
		ExitAppUtils.getInstance().clearAllActiviy();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the whole home layout from the response text. The container is always emptied
	 * first, so every load, first or refresh, creates fresh module views. On a refresh the old
	 * adapters are dropped, though every branch below builds a new one anyway.
	 */
	protected void ParseData(String result , boolean refresh) {
		root_layout.removeAllViews();
		if(refresh){
			homeDetailData = null;
			if(bannerAdapter != null){
				bannerAdapter = null;
			}
			if(freeDefineAdapter != null){
				freeDefineAdapter = null;
			}
			if(courseCategoryAdapter != null){
				courseCategoryAdapter = null;
			}
			if(homeNewsAdapter != null){
				homeNewsAdapter = null;
			}
		}
		// A malformed body makes Gson throw. In that case the method tells the user and returns
		// with the container already emptied.
		try {
			Gson gson = new Gson();
			homeDetailData = gson.fromJson(result, HomePageDetail.class);
		} catch (Exception e) {
			ToastUtils.makeText(context, "服务器异常", Toast.LENGTH_SHORT);
			swipeRefreshLayout.setRefreshing(false);
			return ;
		}
		// If there is no result or the module list is empty, the screen stays blank. These early
		// returns, like the parse failure above, stop the spinner themselves.
		if(homeDetailData == null || homeDetailData.result == null || homeDetailData.result.list == null || homeDetailData.result.list.size() <= 0){
			swipeRefreshLayout.setRefreshing(false);
			return ;
		}
		// Modules appear in the order the server lists them, because each accepted branch appends
		// with addView. Names that match no branch are skipped.
		allHomeDataList = homeDetailData.result.list;
		for (int i = 0; i < allHomeDataList.size(); i++) {
			String jsonName = allHomeDataList.get(i).name;
			AppLog.d(TAG, "jsonName  i="+i+allHomeDataList.get(i).isShow);
			if("bigPicture".equals(jsonName)){//轮播图
				// Every branch inflates its layout before checking isShow and the list size. The
				// fresh view is not yet a child, so removeView has nothing to remove, and the
				// branch in effect just skips the module.
				banner_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_datulunbo, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(banner_layout);
					continue;
				}
				mViewPager = (ViewPager) banner_layout.findViewById(R.id.vp_news);
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The pager gets the full screen width and half that as its height: on a 1080 px
				// wide screen the banner is 1080 by 540, a 2:1 frame.
				int screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
				android.view.ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
				params.width = screenWidth;
				params.height = ( screenWidth * 1 ) / 2;
				mViewPager.setLayoutParams(params);
				llPointGroup = (LinearLayout) banner_layout.findViewById(R.id.ll_point_group);
				viewRedPoint = banner_layout.findViewById(R.id.view_red_point);
				// The view is added and mBannerlist is set before setBannerData, since the adapter
				// and the dot indicator read both.
				root_layout.addView(banner_layout);
				mBannerlist = allHomeDataList.get(i).homeList.list;
				setBannerData(refresh);
			}else if("fast_track".equals(jsonName)){//快速入口
				layout_fast_enter = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_kuaisurukou, null);
				if(!allHomeDataList.get(i).isShow){
					root_layout.removeView(layout_fast_enter);
					continue;
				}
				saoyisao = (LinearLayout) layout_fast_enter.findViewById(R.id.saoyisao);
				saoyisao.setOnClickListener(this);
				mycourse = (LinearLayout) layout_fast_enter.findViewById(R.id.mycourse);
				mycourse.setOnClickListener(this);
				history = (LinearLayout) layout_fast_enter.findViewById(R.id.history);
				history.setOnClickListener(this);
				download = (LinearLayout) layout_fast_enter.findViewById(R.id.download);
				download.setOnClickListener(this);
				root_layout.addView(layout_fast_enter);
			}else if("customTrack".equals(jsonName)){//自定义快速通道
				fast_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_zidingyi, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(fast_layout);
					continue;
				}
				gridView_free_define = (GridViewInScrollView) fast_layout.findViewById(R.id.gridView_free_define);
				// Grids and the news list inside the scrolling page are made non-focusable so
				// focus does not land on them.
				gridView_free_define.setFocusable(false);
				root_layout.addView(fast_layout);
				freeDefineList = allHomeDataList.get(i).homeList.list;
				setFreeDefine(refresh);
			}else if("courseCategory".equals(jsonName)){//课程分类
				category_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_kechenfenglei, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(category_layout);
					continue;
				}
				gridView_course_category = (GridViewInScrollView) category_layout.findViewById(R.id.gridView_course_category);
				gridView_course_category.setFocusable(false);
				title_course = (TextView) category_layout.findViewById(R.id.title_course);
				title_course.setOnClickListener(this);
				TextView more_course = (TextView) category_layout.findViewById(R.id.more_course);
				more_course.setOnClickListener(this);
				root_layout.addView(category_layout);
				// The show name is kept for onClick, which forwards it when the header or the
				// "more" label is tapped.
				courseCategoryShowName = allHomeDataList.get(i).showName;
				title_course.setText(allHomeDataList.get(i).showName);
				courseCategoryDatalist = allHomeDataList.get(i).homeList.list;
				initCourseCategoryData(refresh);
			}else if("recommendCourse".equals(jsonName)){//推荐课程
				recommend_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_tuijiankecheng, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(recommend_layout);
					continue;
				}
				title_recommand = (TextView) recommend_layout.findViewById(R.id.title_recommand);
				title_recommand.setOnClickListener(this);
				TextView recommend_course = (TextView) recommend_layout.findViewById(R.id.recommend_course);
				recommend_course.setOnClickListener(this);
				root_layout.addView(recommend_layout);
				recommendCourseShowName = allHomeDataList.get(i).showName;
				title_recommand.setText(allHomeDataList.get(i).showName);
				recommendCourselist = allHomeDataList.get(i).homeList.list;
				// The block has four fixed slots in two rows and only the first four entries are
				// shown. Worked cases: 3 entries hide item4 but keep its space so item3 keeps its
				// place; 2 entries hide the whole second row and its spacer; 1 entry also hides
				// item2. Size 0 never reaches here because the branch was skipped above.
				int size = recommendCourselist.size();
				ImageView img1 = (ImageView) recommend_layout.findViewById(R.id.img1);
				TextView title1 = (TextView) recommend_layout.findViewById(R.id.title1);
				LinearLayout item1 = (LinearLayout) recommend_layout.findViewById(R.id.iterm1);
				ImageView img2 = (ImageView) recommend_layout.findViewById(R.id.img2);
				TextView title2 = (TextView) recommend_layout.findViewById(R.id.title2);
				LinearLayout item2 = (LinearLayout) recommend_layout.findViewById(R.id.iterm2);
				ImageView img3 = (ImageView) recommend_layout.findViewById(R.id.img3);
				TextView title3 = (TextView) recommend_layout.findViewById(R.id.title3);
				LinearLayout item3 = (LinearLayout) recommend_layout.findViewById(R.id.iterm3);
				ImageView img4 = (ImageView) recommend_layout.findViewById(R.id.img4);
				TextView title4 = (TextView) recommend_layout.findViewById(R.id.title4);
				LinearLayout item4 = (LinearLayout) recommend_layout.findViewById(R.id.iterm4);
				View secondRowMargin = recommend_layout.findViewById(R.id.layout2_margin);
				LinearLayout secondRow = (LinearLayout) recommend_layout.findViewById(R.id.layout2);
				if(size == 3){
					item4.setVisibility(View.INVISIBLE);
				}else if(size == 2){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
				}else if(size == 1){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
					item2.setVisibility(View.INVISIBLE);
				}
				if(size >= 1){
					// Each slot's listener has a fixed index but reads the list field at tap time;
					// recommended and hot courses open detail by serviceId.
					item1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(recommendCourselist.get(0).serviceId);
						}
					});
					title1.setText(recommendCourselist.get(0).title);
					// One placeholder image serves as loading stub, empty-URL image and error
					// image, with memory and disk caching on.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					// The shared ImageLoader is set up with the library defaults only if nothing
					// has set it up yet, which allows the display call that follows.
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(recommendCourselist.get(0).photoUrl, img1, options);
				}
				if(size >= 2){
					item2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(recommendCourselist.get(1).serviceId);
						}
					});
					title2.setText(recommendCourselist.get(1).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(recommendCourselist.get(1).photoUrl, img2, options);
				}
				if(size >= 3){
					item3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(recommendCourselist.get(2).serviceId);
						}
					});
					title3.setText(recommendCourselist.get(2).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(recommendCourselist.get(2).photoUrl, img3, options);
				}
				if(size >= 4){
					item4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(recommendCourselist.get(3).serviceId);
						}
					});
					title4.setText(recommendCourselist.get(3).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(recommendCourselist.get(3).photoUrl, img4, options);
				}
			}else if("information".equals(jsonName)){//资讯公告
				news_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_zixungonggao, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(news_layout);
					continue;
				}
				listView_news = (ListViewInScrollView) news_layout.findViewById(R.id.home_news);
				listView_news.setFocusable(false);
				title_news = (TextView) news_layout.findViewById(R.id.title_news);
				title_news.setOnClickListener(this);
				TextView moreList = (TextView) news_layout.findViewById(R.id.more_news_infor);
				moreList.setOnClickListener(this);
				root_layout.addView(news_layout);
				newsShowName = allHomeDataList.get(i).showName;
				title_news.setText(allHomeDataList.get(i).showName);
				// The news show name is also stored under "newstitle" in SpUtils.
				SpUtils.getInstance(context).put("newstitle", allHomeDataList.get(i).showName);
				homeNewsList = allHomeDataList.get(i).homeList.list;
				initHomeNews(refresh);

			}else if("recommendClass".equals(jsonName)){//推荐班级
				class_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_tuijianbaoban, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(class_layout);
					continue;
				}
				TextView recommend_class = (TextView) class_layout.findViewById(R.id.recommend_class);
				recommend_class.setOnClickListener(this);
				title_class = (TextView) class_layout.findViewById(R.id.title_class);
				title_class.setOnClickListener(this);
				root_layout.addView(class_layout);
				recommendClassShowName = allHomeDataList.get(i).showName;
				title_class.setText(allHomeDataList.get(i).showName);
				baoBanlist = allHomeDataList.get(i).homeList.list;
				int size = baoBanlist.size();
				ImageView img1 = (ImageView) class_layout.findViewById(R.id.img1);
				TextView tips1 = (TextView) class_layout.findViewById(R.id.tips1);
				TextView title1 = (TextView) class_layout.findViewById(R.id.title1);
				LinearLayout item1 = (LinearLayout) class_layout.findViewById(R.id.iterm1);
				ImageView img2 = (ImageView) class_layout.findViewById(R.id.img2);
				TextView tips2 = (TextView) class_layout.findViewById(R.id.tips2);
				TextView title2 = (TextView) class_layout.findViewById(R.id.title2);
				LinearLayout item2 = (LinearLayout) class_layout.findViewById(R.id.iterm2);
				ImageView img3 = (ImageView) class_layout.findViewById(R.id.img3);
				TextView tips3 = (TextView) class_layout.findViewById(R.id.tips3);
				TextView title3 = (TextView) class_layout.findViewById(R.id.title3);
				LinearLayout item3 = (LinearLayout) class_layout.findViewById(R.id.iterm3);
				ImageView img4 = (ImageView) class_layout.findViewById(R.id.img4);
				TextView tips4 = (TextView) class_layout.findViewById(R.id.tips4);
				TextView title4 = (TextView) class_layout.findViewById(R.id.title4);
				LinearLayout item4 = (LinearLayout) class_layout.findViewById(R.id.iterm4);
				View secondRowMargin = class_layout.findViewById(R.id.layout2_margin);
				LinearLayout secondRow = (LinearLayout) class_layout.findViewById(R.id.layout2);
				if(size == 3){
					item4.setVisibility(View.INVISIBLE);
				}else if(size == 2){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
				}else if(size == 1){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
					item2.setVisibility(View.INVISIBLE);
				}
				if(size >= 1){
					item1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Class slots pass the entry's id to the detail screen, where the
							// course blocks pass serviceId.
							jumpToCourseDetail(baoBanlist.get(0).id);
						}
					});
					// The course type picks the small label on the slot. An unknown type leaves
					// the label as the layout defines it.
					String courseType1 = baoBanlist.get(0).courseType;
					if("package".equals(courseType1)){
						tips1.setText("网络");
					}else if("presell_package".equals(courseType1)){
						tips1.setText("预售");
					}else if("faceteach".equals(courseType1)){
						tips1.setText("面授");
					}else if("all".equals(courseType1)){
						tips1.setText("全部");
					}
					title1.setText(baoBanlist.get(0).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(baoBanlist.get(0).photoUrl, img1, options);
				}
				if(size >= 2){
					item2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(baoBanlist.get(1).id);
						}
					});
					String courseType2 = baoBanlist.get(1).courseType;
					if("package".equals(courseType2)){
						tips2.setText("网络");
					}else if("presell_package".equals(courseType2)){
						tips2.setText("预售");
					}else if("faceteach".equals(courseType2)){
						tips2.setText("面授");
					}else if("all".equals(courseType2)){
						tips2.setText("全部");
					}
					title2.setText(baoBanlist.get(1).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(baoBanlist.get(1).photoUrl, img2, options);
				}
				if(size >= 3){
					item3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(baoBanlist.get(2).id);
						}
					});
					String courseType3 = baoBanlist.get(2).courseType;
					if("package".equals(courseType3)){
						tips3.setText("网络");
					}else if("presell_package".equals(courseType3)){
						tips3.setText("预售");
					}else if("faceteach".equals(courseType3)){
						tips3.setText("面授");
					}else if("all".equals(courseType3)){
						tips3.setText("全部");
					}
					title3.setText(baoBanlist.get(2).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(baoBanlist.get(2).photoUrl, img3, options);
				}
				if(size >= 4){
					item4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(baoBanlist.get(3).id);
						}
					});
					String courseType4 = baoBanlist.get(3).courseType;
					if("package".equals(courseType4)){
						tips4.setText("网络");
					}else if("presell_package".equals(courseType4)){
						tips4.setText("预售");
					}else if("faceteach".equals(courseType4)){
						tips4.setText("面授");
					}else if("all".equals(courseType4)){
						tips4.setText("全部");
					}
					title4.setText(baoBanlist.get(3).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(baoBanlist.get(3).photoUrl, img4, options);
				}
			}else if("hotCourse".equals(jsonName)){//热门课程
				hot_layout = LayoutInflater.from(context).inflate(R.layout.home_fragment_module_remengkecheng, null);
				if(!allHomeDataList.get(i).isShow || allHomeDataList.get(i).homeList.list.size() <=0){
					root_layout.removeView(hot_layout);
					continue;
				}
				TextView hot_hot = (TextView) hot_layout.findViewById(R.id.hot_hot);
				hot_hot.setOnClickListener(this);
				title_hot = (TextView) hot_layout.findViewById(R.id.title_hot);
				title_hot.setOnClickListener(this);
				root_layout.addView(hot_layout);
				hotCourseShowName = allHomeDataList.get(i).showName;
				title_hot.setText(allHomeDataList.get(i).showName);
				hotCourselist = allHomeDataList.get(i).homeList.list;
				int size = hotCourselist.size();
				ImageView img1 = (ImageView) hot_layout.findViewById(R.id.img1);
				TextView title1 = (TextView) hot_layout.findViewById(R.id.title1);
				LinearLayout item1 = (LinearLayout) hot_layout.findViewById(R.id.iterm1);
				ImageView img2 = (ImageView) hot_layout.findViewById(R.id.img2);
				TextView title2 = (TextView) hot_layout.findViewById(R.id.title2);
				LinearLayout item2 = (LinearLayout) hot_layout.findViewById(R.id.iterm2);
				ImageView img3 = (ImageView) hot_layout.findViewById(R.id.img3);
				TextView title3 = (TextView) hot_layout.findViewById(R.id.title3);
				LinearLayout item3 = (LinearLayout) hot_layout.findViewById(R.id.iterm3);
				ImageView img4 = (ImageView) hot_layout.findViewById(R.id.img4);
				TextView title4 = (TextView) hot_layout.findViewById(R.id.title4);
				LinearLayout item4 = (LinearLayout) hot_layout.findViewById(R.id.iterm4);
				View secondRowMargin = hot_layout.findViewById(R.id.layout2_margin);
				LinearLayout secondRow = (LinearLayout) hot_layout.findViewById(R.id.layout2);
				if(size == 3){
					item4.setVisibility(View.INVISIBLE);
				}else if(size == 2){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
				}else if(size == 1){
					secondRow.setVisibility(View.GONE);
					secondRowMargin.setVisibility(View.GONE);
					item2.setVisibility(View.INVISIBLE);
				}
				if(size >= 1){
					item1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(hotCourselist.get(0).serviceId);
						}
					});
					title1.setText(hotCourselist.get(0).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(hotCourselist.get(0).photoUrl, img1, options);
				}
				if(size >= 2){
					item2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(hotCourselist.get(1).serviceId);
						}
					});
					title2.setText(hotCourselist.get(1).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(hotCourselist.get(1).photoUrl, img2, options);
				}
				if(size >= 3){
					item3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(hotCourselist.get(2).serviceId);
						}
					});
					title3.setText(hotCourselist.get(2).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(hotCourselist.get(2).photoUrl, img3, options);
				}
				if(size >= 4){
					item4.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							jumpToCourseDetail(hotCourselist.get(3).serviceId);
						}
					});
					title4.setText(hotCourselist.get(3).title);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					if (!imageLoader.isInited()) {
						imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					}
					imageLoader.displayImage(hotCourselist.get(3).photoUrl, img4, options);
				}
			}
		}
		// The spinner is stopped only for a pull; the first load never started it. The early
		// returns above stop it themselves.
		if(refresh){
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/** The banner's rotation loop ends with the view; a new view starts a new one. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mHandler != null){
			// Passing null removes every pending message, ending the loop; nulling the field lets
			// the next setBannerData create a fresh Handler.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	/**
	 * Binds the news list to homeNewsList; a tap uses the row position as an index into that list
	 * and opens the post's detail with its id as "postId".
	 */
	private void initHomeNews(boolean refresh) {
		homeNewsAdapter = new HomeNewsAdapter(context, homeNewsList);
		listView_news.setAdapter(homeNewsAdapter);
		listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context,
						NewsInfoListDetailActivity.class);
				String postId = homeNewsList.get(position).id;
				intent.putExtra("postId", postId);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * The lint warning is suppressed because the anonymous Handler below keeps a reference to the
	 * fragment.
	 */
	@SuppressLint("HandlerLeak")
	protected void setBannerData(boolean refresh) {
		// Creates a new adapter and indicator for the current list and pager each time it is
		// called.
		if(mBannerlist != null){
			bannerAdapter = new BannerAdapter();
			mViewPager.setAdapter(bannerAdapter);
			initRedPoint(mBannerlist);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override//页码滚动的回调
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					/**
					 * int position:当前页面的索引
					 * float positionOffset:移动的百分比0-1
					 * int positionOffsetPixels:移动的像素值
					 * 
					 * 红点的左边距 = 两点间距离 * (当前索引 + 移动的百分比)
					 */
					int len = (int) (mPointWidth * positionOffset) + 
							position * mPointWidth;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
							viewRedPoint.getLayoutParams();
					params.leftMargin = len;
					viewRedPoint.setLayoutParams(params);
				}

				@Override//页码选中的回调
				public void onPageSelected(int position) {
				}

				@Override//viewpager的滚动状态发生变化的回调
				public void onPageScrollStateChanged(int state) {

				}
			});
			// On touch-down the pager asks its ancestors not to intercept, so the scrolling page
			// does not take over a horizontal swipe; a cancel hands control back. Returning false
			// lets the pager handle the gesture itself.
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN://按下
						mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP://抬起
						break;
					case MotionEvent.ACTION_CANCEL://事件取消
						mViewPager.getParent().requestDisallowInterceptTouchEvent(false);		
						break;
					}
					return false;
				}
			});
		}
		// The handler is created only once per view; onDestroyView drops it. Later refreshes reuse
		// it rather than starting a second rotation loop, which would double the paging speed.
		if(mHandler == null){
			mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// Steps one page forward and wraps: with 3 banners, page 2 goes to page 0.
					// Reads mViewPager and mBannerlist at each tick, so after a refresh it drives
					// the newest pager.
					int currentItem = mViewPager.getCurrentItem();
					if(currentItem < mBannerlist.size()-1){
						currentItem++;
					}else{
						currentItem = 0;
					}
					mViewPager.setCurrentItem(currentItem);
					// The Handler reposts itself every 3000 ms; only onDestroyView or a touch-down
					// removes the pending message.
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}

			};
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	/**
	 * Pages banners one to one with mBannerlist, with no wrap-around paging; each page is a plain
	 * ImageView.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBannerlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public ImageView instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default_load_course)
			.showImageForEmptyUri(R.drawable.img_default_load_course)
			.showImageOnFail(R.drawable.img_default_load_course)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			// FIT_XY stretches each picture to fill the 2:1 pager frame.
			ImageLoader.getInstance().displayImage(mBannerlist.get(position).photoUrl, image, options);
			container.addView(image);
			// Touching a banner pauses the auto-rotation until the finger lifts.
			image.setOnTouchListener(new TopTouchListener());
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Routes a banner tap. "http" opens the URL in BrowerActivity unless it is
					// empty. "app" uses linkContentType: course, classReport or post. finaled
					// picks the single detail screen; otherwise a result list opens. levelDict is
					// the id for both. Any other link type does nothing.
					String linkType = mBannerlist.get(position).linkType;
					if("http".equals(linkType)){
						String linkUrl = mBannerlist.get(position).linkUrl;
						if(!StringUtils.isEmpty(linkUrl)){
							Intent intent = new Intent(context, BrowerActivity.class);
							intent.putExtra("URL", linkUrl);
							startActivity(intent);
						}
					}else if("app".equals(linkType)){
						HomePageDetail.Result.Modle.HomeList.Datail datail = mBannerlist.get(position);
						String linkContentType = datail.linkContentType;
						if(!StringUtils.isEmpty(linkContentType)){
							boolean finaled = datail.finaled;
							if(linkContentType.equals("course")){
								if(finaled){
									String levelDict = datail.levelDict;
									jumpToCourseDetail(levelDict);
								}else{
									String levelDict = datail.levelDict;
									jumpToSearchResult(levelDict);
								}
							}else if(linkContentType.equals("classReport")){
								if(finaled){
									String levelDict = datail.levelDict;
									jumpToCourseDetail(levelDict);
								}else{
									String levelDict = datail.levelDict;
									jumpToClassSearchResult(levelDict);
								}
							}else if(linkContentType.equals("post")){
								if(finaled){
									String levelDict = datail.levelDict;
									jumpToNewsDetail(levelDict);
								}else{
									String levelDict = datail.levelDict;
									jumpToNewsResult(levelDict);
								}
							}
						}
					}
				}
			});
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages leave the container as they scroll out of range and are rebuilt by
			// instantiateItem when they return.
			container.removeView((View) object);
		}

	}

	// 按下轮播图时暂停自动翻页，抬起或取消后恢复
	class TopTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false for every action, so the banner's click listener still receives the
			// tap.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://按下
				System.out.println("按下");
				mHandler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_UP://抬起
				System.out.println("抬起");
				mHandler.sendEmptyMessageDelayed(0, 3000);
				break;
			case MotionEvent.ACTION_CANCEL://事件取消
				System.out.println("事件取消");
				mHandler.sendEmptyMessageDelayed(0, 3000);
				break;
			}
			return false;
		}
		
	}
	/**
	 * Rebuilds the gray indicator dots for the given list. With fewer than two banners, no gray
	 * dots are added and the red dot is hidden, since there is nothing to page between.
	 */
	private void initRedPoint(ArrayList<HomePageDetail.Result.Modle.HomeList.Datail> arrayList) {
		//把之前所有的点从父控件中移除
		if(llPointGroup != null){
			llPointGroup.removeAllViews();
		}
		//根据数据的大小添加灰色点
		if(arrayList.size() >= 2){
			viewRedPoint.setVisibility(View.VISIBLE);
			for(int i = 0; i < arrayList.size(); i++){
				View viewPoint = new View(context);
				viewPoint.setBackgroundResource(R.drawable.shape_point_gray);
				//单个灰色点的宽高
				int pwidth = (int) context.getResources().getDimension(R.dimen.dp10);
				int pheigh = (int) context.getResources().getDimension(R.dimen.dp10);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pwidth, pheigh);
				if(i > 0){
					//从第1位开始，设置左边的外边距
					params.leftMargin = pheigh;
				}
				//控件的宽高，外边距
				viewPoint.setLayoutParams(params);
				llPointGroup.addView(viewPoint);
			}
			// getLeft() is 0 until layout, so the spacing is measured in a global layout callback.
			// It unregisters itself at once so it runs only once per rebuild.
			llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					if(llPointGroup != null){
						//避免重复调用
						llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if(llPointGroup.getChildCount() >= 2){
							mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
						}
					}
				}
			});
		}else{
			viewRedPoint.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Binds the category grid. A tap opens SearchResultActivity with HOME_CATEGORY and the
	 * category's id and name.
	 */
	private void initCourseCategoryData(boolean refresh) {
		courseCategoryAdapter = new HomeCategoryAdapter(context, courseCategoryDatalist);
		gridView_course_category.setAdapter(courseCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, SearchResultActivity.class);
				HomePageDetail.Result.Modle.HomeList.Datail datail = courseCategoryDatalist.get(position);
				String categoryId = datail.categoryId;
				intent.putExtra("flag", HOME_CATEGORY);
				intent.putExtra("categoryId", categoryId);
				intent.putExtra("categoryName", datail.categoryName);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Binds the custom grid; a tap is routed by link type and content type the same way as a
	 * banner tap, with levelDict as the id.
	 */
	private void setFreeDefine(boolean refresh) {
		freeDefineAdapter = new FreeDefineAdapter(context, freeDefineList);
		gridView_free_define.setAdapter(freeDefineAdapter);
		gridView_free_define.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HomePageDetail.Result.Modle.HomeList.Datail datail = freeDefineList.get(position);
				String linkType = datail.linkType;
				if("http".equals(linkType)){
					String linkUrl = datail.linkUrl;
					if(!StringUtils.isEmpty(linkUrl)){
						Intent intent = new Intent(context, BrowerActivity.class);
						intent.putExtra("URL", linkUrl);
						startActivity(intent);
					}
				}else if("app".equals(linkType)){
					String linkContentType = datail.linkContentType;
					if(!StringUtils.isEmpty(linkContentType)){
						boolean finaled = datail.finaled;
						if(linkContentType.equals("course")){
							if(finaled){
								String linkId = datail.levelDict;
								jumpToCourseDetail(linkId);
							}else{
								String linkId = datail.levelDict;
								jumpToSearchResult(linkId);
							}
						}else if(linkContentType.equals("classReport")){
							if(finaled){
								String linkId = datail.levelDict;
								jumpToCourseDetail(linkId);
							}else{
								String linkId = datail.levelDict;
								jumpToClassSearchResult(linkId);
							}
						}else if(linkContentType.equals("post")){
							if(finaled){
								String linkId = datail.levelDict;
								jumpToNewsDetail(linkId);
							}else{
								String linkId = datail.levelDict;
								jumpToNewsResult(linkId);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab jumps use moveFragment: 1 for courses, 3 for my courses, 2 for downloads. Section
		// headers and their "more" labels share a case and open the same list with that section's
		// flag and show name.
		switch (v.getId()) {
		case R.id.more_course://课程分类更多
		case R.id.title_course:
			mainActivity.moveFragment(1);// 跳到课程
			// Besides switching tabs, a course-category header tap also sends a broadcast so other
			// components can react.
			sendMoveToCourseBroadcast();
			break;
		case R.id.saoyisao://首页扫一扫
			Intent intentCapture = new Intent(getActivity(),CaptureActivity.class);
			startActivity(intentCapture);
			break;
		case R.id.mycourse://我的课程
			mainActivity.moveFragment(3);
			break;
		case R.id.history://播放历史
			Intent historyIntent = new Intent(context,StudyRecordActivity.class);
			startActivity(historyIntent);
			break;
		case R.id.download://缓存
			mainActivity.moveFragment(2);
			break;
		case R.id.hot_hot://热门课程
		case R.id.title_hot:
			Intent hotCourseIntent = new Intent(context, SearchResultActivity.class);
			hotCourseIntent.putExtra("flag", HOME_HOT_COURSE);
			hotCourseIntent.putExtra("showName", hotCourseShowName);
			startActivity(hotCourseIntent);
			break;
		case R.id.recommend_class://推荐班别
		case R.id.title_class:
			Intent recommendClassIntent = new Intent(context, SearchResultActivity.class);
			recommendClassIntent.putExtra("flag", HOME_RECOMMEND_CLASS);
			recommendClassIntent.putExtra("showName", recommendClassShowName);
			startActivity(recommendClassIntent);
			break;
		case R.id.recommend_course://推荐课程
		case R.id.title_recommand:
			Intent recommendCourseIntent = new Intent(context, SearchResultActivity.class);
			recommendCourseIntent.putExtra("flag", HOME_RECOMMEND_COURSE);
			recommendCourseIntent.putExtra("showName", recommendCourseShowName);
			startActivity(recommendCourseIntent);
			break;
		case R.id.more_news_infor://新闻更多
		case R.id.title_news:
			Intent newsIntent = new Intent(context, NewsInfoListActivity.class);
			newsIntent.putExtra("showName", newsShowName);
			startActivity(newsIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an intent with only the action set and no extras.
	 */
	private void sendMoveToCourseBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.move");
		context.sendBroadcast(intent);
	}
	
	protected void jumpToNewsResult(String linkId) {
		Intent intent = new Intent(context,
				NewsInfoListActivity.class);
		startActivity(intent);
	}

	protected void jumpToNewsDetail(String linkId) {
		Intent intent = new Intent(context,
				NewsInfoListDetailActivity.class);
		intent.putExtra("postId", linkId);
		startActivity(intent);
	}

	/**
	 * Non-final course links from the banner or custom grid open search results with
	 * HOME_BANNER_FAST and the id as "categoryId".
	 */
	protected void jumpToSearchResult(String linkId) {
		Intent intent = new Intent(context,
				SearchResultActivity.class);
		intent.putExtra("flag", HOME_BANNER_FAST);
		intent.putExtra("categoryId", linkId);
		startActivity(intent);
	}

	/**
	 * Non-final class links open the same results screen with flag 18 and the id as "categoryId".
	 */
	protected void jumpToClassSearchResult(String linkId) {
		Intent intent = new Intent(context,
				SearchResultActivity.class);
		intent.putExtra("flag", 18);
		intent.putExtra("categoryId", linkId);
		startActivity(intent);

	}

	/**
	 * Shared entry to course detail; callers pass serviceId, id or levelDict depending on where
	 * the tap came from.
	 */
	protected void jumpToCourseDetail(String linkId) {
		Intent courseDetailIntent = new Intent(context,
				CourseDetailActivity_New.class);
		courseDetailIntent.putExtra("course_id", linkId);
		startActivity(courseDetailIntent);
	}
}
