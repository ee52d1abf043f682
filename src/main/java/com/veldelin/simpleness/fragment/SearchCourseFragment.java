/*
 * Builds a course search page from one server reply for the school id stored in shared
 * preferences: a grid of top-level categories and up to four "guess you like" course tiles.
 * onCreateView inflates the layout and initView binds the views and takes a dimming overlay from
 * the hosting MainActivity. initData then fetches the reply in the background, and ParseData uses
 * Gson to fill or hide each section. Tapping a category stores its id and name in fields and loads
 * its subcategories, which either open SearchResultActivity directly or appear in a reused
 * PopupWindow holding an expandable list. The grid's expanded state is shared by the expand icon's
 * click handler and a broadcast receiver that stays registered for the fragment's lifetime.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.CourseCategoryAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchGuessLike;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 搜索课程界面
 */
@SuppressLint("NewApi")
public class SearchCourseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView. initView and initGuessData look up their child views
	 * inside it.
	 */
	private View searchCourseView;
	/**
	 * The hosting activity, set in onCreateView before initView runs. Every request, adapter,
	 * toast and intent in this class uses it.
	 */
	private Context context;
	/**
	 * Re-read from SpUtils under "netschoolId" on each initData. When it is empty, nothing is
	 * requested and the sections keep their layout defaults.
	 */
	private String netschoolId;
	private GridViewInScrollView gridView_course_category;
	private LinearLayout gridView_guess;
	private ImageView expand;
	/**
	 * False means collapsed. goToExpand flips it on each tap, while receiveExpand only ever sets
	 * it to true.
	 */
	private boolean expanded = false;
	protected static final String TAG = "SearchCourseFragment";
	private CourseCategoryAdapter courseCategoryAdapter;
	/**
	 * Assigned only in ParseData, in the same branch that builds courseCategoryAdapter. The
	 * non-null adapter check in goToExpand and receiveExpand therefore also means this list is set
	 * before its size is read.
	 */
	private ArrayList<SearchGuessLike.Result.Total.SubCategory> categorieslist;
	private LinearLayout layout_category;
	private LinearLayout layout_guess_like;
	/**
	 * The view with id view1 that sits between the two sections. It is hidden with the guess
	 * section or with both sections.
	 */
	private View sectionGap;
	private View subCategoryView;
	/**
	 * Created once by initSubCategoryPopupWindow and reused for every later category tap, together
	 * with subCategoryView.
	 */
	private PopupWindow subCategoryPopupWindow;
	private ExpandableListView expandableListView;
	/**
	 * Group list shown in the popup. Index 0 is the synthetic "全部" entry added in loadPopupWindow,
	 * and the click listeners index this list by group position.
	 */
	private ArrayList<ThirdF> expandlistdata;
	private ExpandableListView category_exlv;
	/**
	 * Built on the first popup and only updated afterwards. This works because the popup and its
	 * list view are never recreated.
	 */
	private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
	/**
	 * categoryId and categoryName hold the last grid category tapped. The grid click writes them
	 * before the request, and the request callback and the group-0 and empty-reply branches read
	 * them later.
	 */
	private String categoryId;
	private String categoryName;
	private View darkView;//背景变暗
	
	//接收展开的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// The filter registered in onCreate carries only this action, so any other action is
			// ignored.
			if("com.veldelin.netSchool.expand".equals(action)){
				receiveExpand();
			}
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.netSchool.expand");
		// Registered in onCreate and unregistered in onDestroy, so the receiver outlives each
		// onCreateView/onDestroyView cycle.
		getActivity().registerReceiver(receiver, intentFilter );
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		searchCourseView = inflater.inflate(R.layout.search_course_fragment,container, false);
		context = getActivity();
		// initView must run before initData, because ParseData and hideAllModel set visibility on
		// views that initView looks up.
		initView();
		initData(false);
		return searchCourseView;
	}
	
	/**
	 * Does nothing without a school id. When offline it shows a toast and hides all three section
	 * views. Otherwise it fetches the category reply on a background thread and hands it to
	 * ParseData on the UI thread. isRefresh only clears the adapter first, and this class calls it
	 * with false.
	 */
	private void initData(boolean isRefresh) {
		netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		if(!TextUtils.isEmpty(netschoolId)){
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(context, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				hideAllModel();
			}else{
				//刷新时丢弃旧的适配器
				if(isRefresh){
					if(courseCategoryAdapter != null){
						// Dropping the adapter makes goToExpand and receiveExpand do nothing
						// until ParseData builds a new one.
						courseCategoryAdapter = null;
					}
				}
				// doInBackground runs off the UI thread for the network call, and onPostExecute
				// runs on the UI thread, so ParseData may change views directly.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return HttpHelper.doCookieGet(context, UrlHelper.getSearchCategoryUrl(netschoolId));
					}

					@Override
					protected void onPostExecute(String result) {
						ParseData(result);
						
						// The same URL is rebuilt here only to log it after parsing.
						AppLog.d(TAG, UrlHelper.getSearchCategoryUrl(netschoolId));
						
						super.onPostExecute(result);
					}
				}.execute();
			}
		}
	}

	/**
	 * A Gson exception returns at once and leaves every section as it was. A null reply makes
	 * fromJson return null and ends in hideAllModel. The reply's result.list must hold the
	 * category section at index 0 and the guess section at index 1.
	 */
	protected void ParseData(String result) {
		SearchGuessLike searchData = null;
		try {
			searchData = new Gson().fromJson(result, SearchGuessLike.class);
		} catch (Exception e) {
			return;
		}
		if(searchData != null && searchData.result != null) {
			//分类数据
			if(searchData.result.list.get(0).list != null && searchData.result.list.get(0).list.size() > 0){
				layout_category.setVisibility(View.VISIBLE);
				// Kept in a field because goToExpand and receiveExpand check its size later.
				categorieslist = searchData.result.list.get(0).list;
				initCategoryData(categorieslist);
			}else{
				layout_category.setVisibility(View.GONE);
			}
			//猜你喜欢数据
			//包含课程List并且有数据就显示猜你喜欢
			if(searchData.result.list.get(1).list != null && searchData.result.list.get(1).list.size() > 0){
				layout_guess_like.setVisibility(View.VISIBLE);
				final ArrayList<SearchGuessLike.Result.Total.SubCategory> list = searchData.result.list.get(1).list;
				initGuessData(list);
			}else{
				// The sectionGap view is hidden only together with the guess section; a missing
				// category section leaves it showing.
				sectionGap.setVisibility(View.GONE);
				layout_guess_like.setVisibility(View.GONE);
			}
		}else{
			hideAllModel();
		}
	}

	/**
	 * 隐藏分区
	 */
	protected void hideAllModel() {
		// Used when offline or when the reply has no result. All three section views are hidden
		// together.
		layout_category.setVisibility(View.GONE);
		sectionGap.setVisibility(View.GONE);
		layout_guess_like.setVisibility(View.GONE);
	}

	/**
	 * 猜你喜欢课程列表
	 * @param list
	 */
	private void initGuessData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		// Fills four fixed tiles laid out as two rows: item1 and item2 on top, and item3 and item4
		// in layout2. The size decides what is hidden. For example, size 3 makes item4 INVISIBLE
		// and size 1 removes the second row and makes item2 INVISIBLE. Entries past the fourth are
		// ignored, so size 6 shows four tiles.
		int size = list.size();
		ImageView img1 = (ImageView) searchCourseView.findViewById(R.id.img1);
		TextView title1 = (TextView) searchCourseView.findViewById(R.id.title1);
		LinearLayout item1 = (LinearLayout) searchCourseView.findViewById(R.id.iterm1);
		
		ImageView img2 = (ImageView) searchCourseView.findViewById(R.id.img2);
		TextView title2 = (TextView) searchCourseView.findViewById(R.id.title2);
		LinearLayout item2 = (LinearLayout) searchCourseView.findViewById(R.id.iterm2);
		
		ImageView img3 = (ImageView) searchCourseView.findViewById(R.id.img3);
		TextView title3 = (TextView) searchCourseView.findViewById(R.id.title3);
		LinearLayout item3 = (LinearLayout) searchCourseView.findViewById(R.id.iterm3);
		
		ImageView img4 = (ImageView) searchCourseView.findViewById(R.id.img4);
		TextView title4 = (TextView) searchCourseView.findViewById(R.id.title4);
		LinearLayout item4 = (LinearLayout) searchCourseView.findViewById(R.id.iterm4);		
		
		View secondRowMargin = searchCourseView.findViewById(R.id.layout2_margin);
		final LinearLayout secondRow = (LinearLayout) searchCourseView.findViewById(R.id.layout2);
		
		// INVISIBLE keeps the empty tile's slot, so the remaining tile in that row keeps its
		// width. GONE drops the whole row and its margin.
		if(size == 3){
			item4.setVisibility(View.INVISIBLE);    //不显示第四  显示第三
		}else if(size == 2){	
			secondRow.setVisibility(View.GONE);     //不显示第二行	
			secondRowMargin.setVisibility(View.GONE);
		}else if(size == 1){
			secondRow.setVisibility(View.GONE);      //不显示第二行
			secondRowMargin.setVisibility(View.GONE);
			item2.setVisibility(View.INVISIBLE);    //不显示第二个
		}else if(size == 0){
			gridView_guess.setVisibility(View.GONE);
		}
		
		// Each block binds tile n to list entry n-1: a click opens that course's serviceId, and
		// its title and photo are set. The same placeholder image is used while loading, for an
		// empty URL and on failure. Images are cached in memory and on disk.
		if(size >= 1){
			item1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(0).serviceId);
				}
			});
			title1.setText(list.get(0).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default_load_course)
			.showImageForEmptyUri(R.drawable.img_default_load_course)
			.showImageOnFail(R.drawable.img_default_load_course)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader	mImageLoader = ImageLoader.getInstance();
			// ImageLoader is a process-wide singleton. It is initialised with the default
			// configuration only if nothing has initialised it yet, so repeating the check in each
			// block has no further effect.
			if (!mImageLoader.isInited()) {
				mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			mImageLoader.displayImage( list.get(0).photoUrl, img1,options);
		}
		if(size >= 2){
			item2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(1).serviceId);
				}
			});
			title2.setText(list.get(1).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default_load_course)
			.showImageForEmptyUri(R.drawable.img_default_load_course)
			.showImageOnFail(R.drawable.img_default_load_course)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader	mImageLoader = ImageLoader.getInstance();
			if (!mImageLoader.isInited()) {
				mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			mImageLoader.displayImage( list.get(1).photoUrl, img2,options);
		}
		if(size >= 3){
			item3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(2).serviceId);
				}
			});
			title3.setText(list.get(2).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default_load_course)
			.showImageForEmptyUri(R.drawable.img_default_load_course)
			.showImageOnFail(R.drawable.img_default_load_course)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader	mImageLoader = ImageLoader.getInstance();
			if (!mImageLoader.isInited()) {
				mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			mImageLoader.displayImage( list.get(2).photoUrl, img3,options);
		}
		if(size >= 4){
			item4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(3).serviceId);
				}
			});
			title4.setText(list.get(3).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default_load_course)
			.showImageForEmptyUri(R.drawable.img_default_load_course)
			.showImageOnFail(R.drawable.img_default_load_course)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader	mImageLoader = ImageLoader.getInstance();
			if (!mImageLoader.isInited()) {
				mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			mImageLoader.displayImage( list.get(3).photoUrl, img4,options);
		}
	}

	/**
	 * 跳转到课程详情
	 * @param serviceId
	 */
	protected void jumpToCourseDetail(String serviceId) {
		Intent intent = new Intent(context,CourseDetailActivity_New.class);

		// The course is identified only by the serviceId passed under the extra key "course_id".
		intent.putExtra("course_id", serviceId);
		startActivity(intent);
	}

	/**
	 * 课程分类列表
	 * @param list
	 */
	private void initCategoryData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		// Shows the expand icon only for more than six categories. For example, 8 categories show
		// it and 6 hide it. A new adapter is then built over the same list the click listener
		// indexes.
		int size = list.size();
		// Six categories fit in the collapsed grid; the expand toggle is shown only when there are
		// more. The same limit is checked in goToExpand and receiveExpand.
		if(size <= 6){
			expand.setVisibility(View.GONE);
		}else{
			expand.setVisibility(View.VISIBLE);
		}
		courseCategoryAdapter = new CourseCategoryAdapter(context,list);
		gridView_course_category.setAdapter(courseCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// position indexes the list given to the adapter, so each grid cell maps straight
				// to its list entry.
				SearchGuessLike.Result.Total.SubCategory subCategory = list.get(position);
				SearchCourseFragment.this.categoryId = subCategory.categoryId;
				SearchCourseFragment.this.categoryName = subCategory.categoryName;
				// 弹出PopupWindow
				loadSubcategoryData();
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	protected void loadSubcategoryData() {
		// When offline it only shows a toast and sends no request. Otherwise a loading dialog
		// covers the screen until the reply arrives.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
		}else{
			DialogUtils.loading(context, "加载中");
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return HttpHelper.doCookieGet(context, UrlHelper.getOtherFCategoryUrl(categoryId));
				}
				
				@Override
				protected void onPostExecute(String result) {
					// Copies categoryId so the log line below records the id this reply was
					// handled under.
					String tmp = categoryId;
					// The dialog is dismissed only if it is still showing.
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
					
					AppLog.d(TAG, UrlHelper.getOtherFCategoryUrl(categoryId));
					
					// Handles both outcomes: a popup for a non-empty list, or a direct jump to
					// results.
					loadPopupWindow(result);
					AppLog.d("test", tmp+"    "+result);
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * A parse exception returns with nothing shown. A non-empty reply gets a "全部" group with id
	 * "0" at its front, and each group with children gets a "全部" child at its front. Index 0
	 * therefore means "all of the parent" at both levels. For example, [A(B,C), D] becomes [全部,
	 * A(全部,B,C), D]. An empty reply opens results for the tapped category itself.
	 */
	protected void loadPopupWindow(String result) {
		OtherFSubCategory subdata = null;
		try {
			subdata = new Gson().fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}
		//分类数据
		if(subdata != null && subdata.dtos != null && subdata.dtos.list != null&& subdata.dtos.list.size() > 0){
			expandlistdata = subdata.dtos.list;
			// 添加第一条全部信息
			ThirdF firstTF = new ThirdF();
			firstTF.setId(String.valueOf(0));
			firstTF.setCategoryName("全部");
			firstTF.setHasChild(false);
			expandlistdata.add(0,firstTF);
			
			// The loop also visits the synthetic first group, which has hasChild false and is
			// skipped.
			for (int i = 0; i < expandlistdata.size(); i++) {
				boolean hasChild = expandlistdata.get(i).hasChild;
				if(hasChild){
					// 添加第一条全部信息
					ThirdFDetail firstTFDetail = new ThirdFDetail();
					firstTFDetail.setId(String.valueOf(0));
					firstTFDetail.setCategoryName("全部");
					firstTFDetail.setHasChild(false);
					ArrayList<ThirdFDetail> list = expandlistdata.get(i).children.list;
					list.add(0, firstTFDetail);
				}
			}
			
			//展示数据
			initSubCategoryPopupWindow();
			
			// Looked up again in the reused subCategoryView each time. It is the same list view
			// the existing adapter is bound to.
			expandableListView = (ExpandableListView) subCategoryView.findViewById(R.id.category_exlv);
			
			// Reusing the adapter means only its data is swapped when the popup opens again.
			if(selectCategoryExpandAdapter != null ){
				selectCategoryExpandAdapter.update(expandlistdata);
				selectCategoryExpandAdapter.notifyDataSetChanged();
			}else{
				selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(context, expandlistdata, expandableListView);
				expandableListView.setAdapter(selectCategoryExpandAdapter);
			}
			//父节点单击
			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				// Returning true stops ExpandableListView's default toggle, so expanding and
				// collapsing are done by hand below.
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					if(UIUtils.isNetworkAvailable()){
						// Group 0 is the synthetic "全部" entry. It searches the grid category
						// stored in categoryId and categoryName.
						if(groupPosition == 0){
							// 一级条目的“查看全部”
							subCategoryPopupWindow.dismiss();
							Intent intent = new Intent(context,SearchResultActivity.class);
							intent.putExtra("categoryId", categoryId);
							intent.putExtra("categoryName", categoryName);
							intent.putExtra("flag", 14);
							startActivity(intent);
						}else{
							boolean isExpanded = expandableListView.isGroupExpanded(groupPosition);
							if (!isExpanded) { //没有展开
								//根据hasChild属性判断是否有子列表
								boolean hasChild = expandlistdata.get(groupPosition).hasChild;
								if(hasChild){
									// Accordion behaviour: opening one group collapses every other
									// group, so at most one stays expanded.
									for (int i = 0; i < expandlistdata.size(); i++) {
										if (groupPosition != i) {// 关闭其他分组
											expandableListView.collapseGroup(i);
										}else{
											expandableListView.expandGroup(i);
										}
									}
								}else{
									// A group without children is a leaf, so tapping it closes the
									// popup and searches that group's own id.
									expandableListView.collapseGroup(groupPosition);
									subCategoryPopupWindow.dismiss();
									Intent intent = new Intent(context,SearchResultActivity.class);
									String categoryId = expandlistdata.get(groupPosition).id;
									intent.putExtra("categoryId", categoryId);
									intent.putExtra("categoryName", expandlistdata.get(groupPosition).categoryName);
									intent.putExtra("flag", 14);
									startActivity(intent);
								}
							}else {
								//已经展开折叠起来
								expandableListView.collapseGroup(groupPosition);
							}
						}
					}else{
						ToastUtils.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG);
					}
					return true;
				}
				
			});
			//子节点单击
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					// The popup closes before the network check, so an offline tap closes it and
					// then shows the toast.
					subCategoryPopupWindow.dismiss();
					if(UIUtils.isNetworkAvailable()){
						// Child 0 is the synthetic "全部" child, so the search uses the parent
						// group's id and name.
						if(childPosition == 0){
							//二级条目的“查看全部”
							subCategoryPopupWindow.dismiss();
							Intent intent = new Intent(context,SearchResultActivity.class);
							String categoryId = expandlistdata.get(groupPosition).id;
							intent.putExtra("categoryId", categoryId);
							intent.putExtra("categoryName", expandlistdata.get(groupPosition).categoryName);
							intent.putExtra("flag", 14);
							startActivity(intent);
						}else {
							boolean hasChild = expandlistdata.get(groupPosition).hasChild;
							if(hasChild){
								subCategoryPopupWindow.dismiss();
								Intent intent = new Intent(context,SearchResultActivity.class);
								// childPosition counts the synthetic child prepended earlier, so
								// position 1 is the first real child from the reply.
								String categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
								intent.putExtra("categoryId", categoryId);
								intent.putExtra("categoryName", expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName);
								intent.putExtra("flag", 14);
								startActivity(intent);
							}
						}
					}else{
						ToastUtils.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG);
					}
					return true;
				}
			});
			
			// Shown centred. The dismiss listener hides darkView with the exit animation, so any
			// way the popup closes, whether by an outside touch or an item tap, undoes the dimming
			// started below.
			subCategoryPopupWindow.showAtLocation(subCategoryView, Gravity.CENTER, 0, 0);
			subCategoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					darkView.setVisibility(View.GONE);
					darkView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popupwindow_bg_exit));
					
				}
			});
			darkView.setVisibility(View.VISIBLE);
			darkView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popupwindow_bg_enter));
			
		}else{
			// No subcategories: go straight to results for the tapped category, with the same
			// extras and flag value 14 used by every search launch in this class.
			Intent intent = new Intent(context,SearchResultActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("categoryName", categoryName);
			intent.putExtra("flag", 14);
			startActivity(intent);
		}
	}
	
	/**
	 * 二级三级类目的展示
	 */
	protected void initSubCategoryPopupWindow() {
		// Created only once. It wraps its content and is focusable, and a background drawable is
		// set along with outside-touchable so that a touch outside the window closes it.
		if(subCategoryPopupWindow == null){
			subCategoryView = LayoutInflater.from(context).inflate(R.layout.popupwindow_subcategory, null);
			category_exlv = (ExpandableListView) subCategoryView.findViewById(R.id.category_exlv);
			subCategoryPopupWindow = new PopupWindow(subCategoryView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			subCategoryPopupWindow.setOutsideTouchable(true);
			subCategoryPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
	}

	private void initView() {
		// The host must be a MainActivity; any other activity makes this cast throw. darkView is
		// the overlay that host supplies.
		MainActivity activity = (MainActivity) getActivity();
		darkView = activity.getDarkView();
		
		gridView_course_category = (GridViewInScrollView) searchCourseView.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout) searchCourseView.findViewById(R.id.gridView_guess);
		expand = (ImageView) searchCourseView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		
		// Keeps the grid from taking focus, so focus stays with the surrounding layout.
		gridView_course_category.setFocusable(false);
		
		layout_category = (LinearLayout) searchCourseView.findViewById(R.id.layout_category);
		layout_guess_like = (LinearLayout) searchCourseView.findViewById(R.id.layout_guess_like);
		sectionGap = searchCourseView.findViewById(R.id.view1);
	}

	@Override
	public void onClick(View view) {
		// Only the expand icon registers this fragment as its click listener.
		switch (view.getId()) {
		case R.id.expand://展开类目
			goToExpand();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换展开状态
	 */
	private void goToExpand() {
		// Does nothing until a category load has built the adapter, or when there are six or fewer
		// categories. With 9 categories, a first tap sets expanded to true, shows
		// expand_list_expand_down and expands the adapter. A second tap returns it to packup and
		// collapsed.
		if(courseCategoryAdapter != null){
			if(categorieslist.size() > 6){
				// expanded holds the grid's state. Each tap flips it, and the icon and adapter
				// follow the new value.
				expanded = ! expanded;
				if(expanded){
					expand.setImageResource(R.drawable.expand_list_expand_down);
				}else {
					
					expand.setImageResource(R.drawable.packup);
				}
				courseCategoryAdapter.setExpand(expanded);
			}
		}
	}
	
	/**
	 * 接收展开
	 */
	private void receiveExpand() {
		// Unlike goToExpand, this always expands and never collapses, so repeated broadcasts leave
		// the grid expanded.
		if(courseCategoryAdapter != null){
			// The collapsed adapter counts at most six, so the limit is checked on the list, as in
			// goToExpand.
			if(categorieslist.size() > 6){
				expanded = true;
				if(expanded){
					expand.setImageResource(R.drawable.expand_list_expand_down);
				}else {
					
					expand.setImageResource(R.drawable.packup);
				}
				courseCategoryAdapter.setExpand(expanded);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		//注销广播
		getActivity().unregisterReceiver(receiver);
		// The unregister above pairs with the registerReceiver call in onCreate on the same
		// activity.
		super.onDestroy();
	}
}
