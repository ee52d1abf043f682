/*
 * Shows a course-search screen inside MainActivity with a category grid and up to four recommended
 * courses, both filled from one JSON response fetched for the school id stored in shared
 * preferences. onCreateView inflates the layout and binds views in initView, then calls initData.
 * initData's AsyncTask fetches on a background thread and hands the text to ParseData on the main
 * thread, which splits it into the category list for initCategoryData and the recommendation list
 * for initGuessData. Tapping a category or a recommendation starts SearchResultActivity or
 * CourseDetailActivity_New, and loadPopupWindow builds an expandable subcategory popup over
 * MainActivity's dimming view. The expand arrow switches the category adapter between its
 * collapsed and full views, with that state held in expanded and cateList.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.FindClassCategoryAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchFindClass;
import com.veldelin.simpleness.entity.SearchFindClass.Result;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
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

@SuppressLint("NewApi") 
public class SearchClassesFragment extends Fragment implements OnClickListener {

	protected static final String TAG = "SearchClassesFragment";
	private Context context;
	private GridViewInScrollView gridView_course_category;
	private View subCategoryView;
	private PopupWindow subCategoryPopupWindow;
	private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
	private ExpandableListView category_exlv;
	private FindClassCategoryAdapter findClassCategoryAdapter;
	/**
	 * Category list from the last successful parse. onClick reads its size, so it must be set
	 * whenever findClassCategoryAdapter is non-null; ParseData assigns it just before
	 * initCategoryData creates the adapter.
	 */
	private ArrayList<Result.Total.SubFindClass> cateList;
	private ImageView expand;
	/**
	 * Tracks whether the category grid shows every entry. It flips only in onClick and is not
	 * reset when new data arrives.
	 */
	private boolean expanded = false;
	private LinearLayout layout_class;
	private View sectionGap;
	private LinearLayout layout_guess;
	private LinearLayout gridView_guess;
	private View searchClassView;
	/**
	 * Dimming overlay owned by MainActivity, shown while the subcategory popup is open and hidden
	 * again by the popup's dismiss listener.
	 */
	private View darkView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must be inflated before initView, which looks up every child view inside
		// searchClassView.
		searchClassView = inflater.inflate(R.layout.search_class_fragment, container, false);
		context=getActivity();
		initView();
		initData(false);//第一次加载，refresh为false
		return searchClassView;
	}

	/**
	 * Fetches the find-class data for the stored school id. An empty id returns before any request
	 * and leaves the layout untouched. Without a network it shows a toast and hides all three
	 * sections. The refresh flag only clears findClassCategoryAdapter, so the expand arrow does
	 * nothing until ParseData builds a new adapter.
	 */
	private void initData(boolean refresh) {
		final String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		if(TextUtils.isEmpty(netschoolId)){
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(context,
					getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			hideAllModel();
		} else {
			if(refresh){
				if(findClassCategoryAdapter!=null){
					findClassCategoryAdapter = null;
				}
			}
			// The GET runs on a background thread, while onPostExecute runs on the main thread,
			// which is why ParseData can change views directly.
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void ... params) {
					return HttpHelper.doCookieGet(context, UrlHelper.getFindclassUrl(netschoolId));
				}
				protected void onPostExecute(String result) {
					AppLog.d(TAG, UrlHelper.getFindclassUrl(netschoolId));
					ParseData(result);
					super.onPostExecute(result);
				};
			}.execute();
		}
	}

	/**
	 * Hides the category block, the gap between the sections and the recommendation block; used
	 * when no request can be made.
	 */
	protected void hideAllModel() {
		layout_class.setVisibility(View.GONE);
		sectionGap.setVisibility(View.GONE);
		layout_guess.setVisibility(View.GONE);
	}

	/**
	 * Expects result.list to hold the category section at index 0 and the recommendation section
	 * at index 1, each with its own inner list. If parsing throws, the method returns and the
	 * views keep their current state; a null parse result or a null result field is ignored too.
	 */
	protected void ParseData(String result) {
		SearchFindClass searchData;
		try {
			Gson gson = new Gson();
			searchData = gson.fromJson(result, SearchFindClass.class);
		} catch (Exception e) {
			return;
		}
		
		if(searchData!=null&&searchData.result!=null){
		if(searchData.result.list.get(0).list!=null && searchData.result.list.get(0).list.size()>0){
			layout_guess.setVisibility(View.VISIBLE);
			// Kept in the field so onClick can check the category count later.
			cateList = searchData.result.list.get(0).list;
			initCategoryData(cateList);
			}else{
			//hide the classify model
			layout_class.setVisibility(View.GONE);
			}
		// A null or empty recommendation list hides both the section gap and the recommendation
		// block.
		if(searchData.result.list.get(1).list!=null && searchData.result.list.get(1).list.size()>0){
			layout_guess.setVisibility(View.VISIBLE);
		   final ArrayList<Result.Total.SubFindClass> list = searchData.result.list.get(1).list;
		   initGuessData(list);
		}else{
		   //hide all model about guess and sectionGap
		   sectionGap.setVisibility(View.GONE);
		   layout_guess.setVisibility(View.GONE);
		}
	}
}

	/**
	 * Fills four fixed slots, with slots 3 and 4 in the second row. Trailing slots are hidden by
	 * size: 3 leaves slot 4 invisible so slot 3 keeps its width, 2 removes the second row and its
	 * margin, 1 also blanks slot 2, and 0 hides the whole grid. Entries beyond the fourth are
	 * ignored.
	 */
	private void initGuessData(final ArrayList<Result.Total.SubFindClass> list) {
		int size = list.size();
		ImageView img1 = (ImageView) searchClassView.findViewById(R.id.img1);
		TextView title1 = (TextView) searchClassView.findViewById(R.id.title1);
		LinearLayout item1 = (LinearLayout) searchClassView.findViewById(R.id.iterm1);
		
		ImageView img2 = (ImageView) searchClassView.findViewById(R.id.img2);
		TextView title2 = (TextView) searchClassView.findViewById(R.id.title2);
		LinearLayout item2 = (LinearLayout) searchClassView.findViewById(R.id.iterm2);
		
		ImageView img3 = (ImageView) searchClassView.findViewById(R.id.img3);
		TextView title3 = (TextView) searchClassView.findViewById(R.id.title3);
		LinearLayout item3 = (LinearLayout) searchClassView.findViewById(R.id.iterm3);
		
		ImageView img4 = (ImageView) searchClassView.findViewById(R.id.img4);
		TextView title4 = (TextView) searchClassView.findViewById(R.id.title4);
		LinearLayout item4 = (LinearLayout) searchClassView.findViewById(R.id.iterm4);

		View secondRowMargin = searchClassView.findViewById(R.id.layout2_margin);
		LinearLayout secondRow = (LinearLayout) searchClassView.findViewById(R.id.layout2);
		
		if(size == 3){
			item4.setVisibility(View.INVISIBLE);
		}else  if(size == 2){
			secondRow.setVisibility(View.GONE);
			secondRowMargin.setVisibility(View.GONE);
		}else if(size == 1){ 
			secondRow.setVisibility(View.GONE);
			secondRowMargin.setVisibility(View.GONE);
			item2.setVisibility(View.INVISIBLE);
		}else if(size == 0){
		gridView_guess.setVisibility(View.GONE);
		}
		
		// Each filled slot gets its title, a click that opens the course detail by id, and an
		// image load that shows the default course picture while loading, for an empty url, or on
		// failure.
		if(size >= 1){
			item1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(0).id);
				}
			});
			title1.setText(list.get(0).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default_load_course)
					.showImageForEmptyUri(R.drawable.img_default_load_course)
					.showImageOnFail(R.drawable.img_default_load_course)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The loader singleton must be initialised before displayImage; this check lets
			// whichever slot runs first set it up with a default configuration.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(0).photoUrl, img1, options);
		}
		if(size >= 2){
			item2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(1).id);
				}
			});
			title2.setText(list.get(1).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.showImageOnFail(R.drawable.img_default_load_course)
				.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(1).photoUrl, img2, options);
		}
		if(size >= 3){
			item3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(2).id);
				}
			});
			title3.setText(list.get(2).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.showImageOnFail(R.drawable.img_default_load_course)
				.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(2).photoUrl, img3, options);
		}
		if(size >= 4){
			item4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					jumpToCourseDetail(list.get(3).id);
				}
			});
			title4.setText(list.get(3).title);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.showImageOnFail(R.drawable.img_default_load_course)
				.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			imageLoader.displayImage(list.get(3).photoUrl, img4, options);
			}
		}

	/**
	 * Opens the course detail screen and passes the id under the extra key course_id.
	 */
	protected void jumpToCourseDetail(String id) {
		Intent intent = new Intent(context, CourseDetailActivity_New.class);
		intent.putExtra("course_id",id);
		startActivity(intent);
	}

	/**
	 * Builds a new adapter on each call. The expand arrow appears only with more than six
	 * categories, so 7 shows it and 6 hides it, the same threshold onClick checks.
	 */
	private void initCategoryData(final ArrayList<com.veldelin.simpleness.entity.SearchFindClass.Result.Total.SubFindClass> list) {
		//如果小于等于6个  则不展开箭头消失
		if(list.size() <= 6){
			expand.setVisibility(View.GONE);
		}else{
			expand.setVisibility(View.VISIBLE);
		}
		findClassCategoryAdapter = new FindClassCategoryAdapter(context,list);
		gridView_course_category.setAdapter(findClassCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes the same list that was given to the adapter, so the tapped cell
				// maps directly to its category id.
				Result.Total.SubFindClass category = list.get(position);
				String categoryId = category.categoryId;
				// The results screen opens directly, with no subcategory request.
				openCategoryResults(categoryId);
			}
		});
	}

	/**
	 * Checks connectivity before leaving the screen; offline it only shows a toast.
	 */
	protected void openCategoryResults(String categoryId) {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(context,getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(context , 
					SearchResultActivity.class);
			// Every path to SearchResultActivity in this class sends flag 17 together with a
			// categoryId.
			intent.putExtra("flag", 17);
			intent.putExtra("categoryId", categoryId);
			startActivity(intent);
		}	
	}
	
	/**
	 * Parses a subcategory response for categoryId. With at least one subcategory it shows the
	 * popup; with none, or with a null part in the structure, it opens the results for categoryId
	 * itself. A parsing exception returns without opening anything.
	 */
	protected void loadPopupWindow(String result, final String categoryId) {
		OtherFSubCategory subdata;
		try {
			Gson gson = new Gson();
			subdata = gson.fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}
		if (subdata != null && subdata.dtos != null && subdata.dtos.list != null && subdata.dtos.list.size() > 0) {
			final ArrayList<ThirdF> expandlistdata = subdata.dtos.list;
			// A synthetic first group with id 0 and no children is inserted, so group 0 stands for
			// the parent category as a whole; the group listener below depends on this position.
			ThirdF thirdF = new ThirdF();
			thirdF.setId(String.valueOf(0));
			thirdF.setCategoryName("全部");
			thirdF.setHasChild(false);
			expandlistdata.add(0, thirdF);
			// Each group that has children gets the same kind of synthetic entry at child index 0,
			// which the child listener treats as choosing the whole group. For example, a group
			// with children A and B becomes [synthetic, A, B], so childPosition 2 selects B.
			for (int i = 0; i < expandlistdata.size(); i++) {
				boolean hasChild = expandlistdata.get(i).hasChild;
				if (hasChild) {
					ThirdFDetail thirdFDetail = new ThirdFDetail();
					thirdFDetail.setId(String.valueOf(0));
					thirdFDetail.setCategoryName("全部");
					thirdFDetail.setHasChild(false);
					expandlistdata.get(i).children.list.add(0, thirdFDetail);
				}
			}
			initSubCategoryPopupWindow();
			ExpandableListView expandableListView = (ExpandableListView) subCategoryView.findViewById(R.id.category_exlv);
			if (selectCategoryExpandAdapter != null) {
				selectCategoryExpandAdapter.notifyDataSetChanged();
			} else {
				selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(context, expandlistdata,expandableListView);
				expandableListView.setAdapter(selectCategoryExpandAdapter);
			}
			// Expanding group 0 opens the parent categoryId, and expanding any other childless
			// group opens that group's own id. Groups with children simply expand so that a child
			// can be picked.
			expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					if (UIUtils.isNetworkAvailable()) {
						if (groupPosition == 0) {
								subCategoryPopupWindow.dismiss();
								Intent intent = new Intent(context , 
										SearchResultActivity.class);
								intent.putExtra("flag", 17);
								intent.putExtra("categoryId", categoryId);
								startActivity(intent);
						} else {
							if (!expandlistdata.get(groupPosition).hasChild) {
								subCategoryPopupWindow.dismiss();
								Intent intent = new Intent(context , 
										SearchResultActivity.class);
								intent.putExtra("flag", 17);
								String categoryId = expandlistdata.get(groupPosition).id;
								intent.putExtra("categoryId", categoryId);
								startActivity(intent);
							}
						}
					} else {
						ToastUtils.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG);
					}
				}
			});
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				// Child 0 opens the group's own id, and any other child of a group with children
				// opens that child's id. Returning true marks the click as handled.
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition,long id) {
					subCategoryPopupWindow.dismiss();
					if (UIUtils.isNetworkAvailable()) {
						if (childPosition == 0) {
							subCategoryPopupWindow.dismiss();
							Intent intent = new Intent(context , 
									SearchResultActivity.class);
							intent.putExtra("flag", 17);
							String categoryId = expandlistdata.get(groupPosition).id;
							intent.putExtra("categoryId", categoryId);
							startActivity(intent);
						} else {
							if (expandlistdata.get(groupPosition).hasChild) {
								subCategoryPopupWindow.dismiss();
								Intent intent = new Intent(context , 
										SearchResultActivity.class);
								intent.putExtra("flag", 17);
								String categoryId = expandlistdata
										.get(groupPosition).children.list
										.get(childPosition).id;
								intent.putExtra("categoryId", categoryId);
								startActivity(intent);
							}
						}
					} else {
						ToastUtils.makeText(context, "网络异常，请检查网络", Toast.LENGTH_LONG);
					}
					return true;
				}
			});
			// The popup is shown first; the overlay then becomes visible and fades in. The dismiss
			// listener hides it with the exit animation whenever the popup closes, including after
			// a tap outside it.
			subCategoryPopupWindow.showAtLocation(subCategoryView, Gravity.CENTER, 0, 0);
			//让背景色变暗  并且用动画完成visible
			subCategoryPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					darkView.setVisibility(View.GONE);
					darkView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popupwindow_bg_exit));
				}
			});
			darkView.setVisibility(View.VISIBLE);	 //动画开始时就设置VISIBLE
			darkView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popupwindow_bg_enter));
		}else {
			Intent intent = new Intent(context , 
					SearchResultActivity.class);
			intent.putExtra("flag", 17);
			intent.putExtra("categoryId", categoryId);
			startActivity(intent);
		}
	}

/**
 * Creates the popup and its view only once, and later calls reuse them, so subCategoryView and
 * subCategoryPopupWindow stay set after the first call. Being focusable and outside-touchable with
 * a background drawable lets a tap outside or the back key close it.
 */
protected void initSubCategoryPopupWindow() {
	if (subCategoryPopupWindow == null) {
		subCategoryView = LayoutInflater.from(context).
				inflate(R.layout.popupwindow_subcategory, null);
		category_exlv = (ExpandableListView) subCategoryView.findViewById(R.id.category_exlv);
		subCategoryPopupWindow = new PopupWindow(subCategoryView, 
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subCategoryPopupWindow.setFocusable(true);
		subCategoryPopupWindow.setOutsideTouchable(true);
		subCategoryPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
/**
 * The cast needs the fragment to be hosted by MainActivity; any other host throws
 * ClassCastException here. Every view field used elsewhere is bound in this method, so it must run
 * before initData.
 */
private void initView() {
		//darkview来自MainActivity
		MainActivity activity = (MainActivity) getActivity();
		darkView = activity.getDarkView();
		
		gridView_course_category = (GridViewInScrollView) searchClassView.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout) searchClassView.findViewById(R.id.gridView_guess);
		gridView_course_category.setFocusable(false);
		expand = (ImageView) searchClassView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		
		layout_class = (LinearLayout) searchClassView.findViewById(R.id.layout_class);
		layout_guess = (LinearLayout) searchClassView.findViewById(R.id.layout_guess);
		sectionGap = searchClassView.findViewById(R.id.view1);
		
	}

@Override
public void onClick(View view) {
	switch (view.getId()) {
	case R.id.expand:
		if(findClassCategoryAdapter!=null){
			// The toggle needs an adapter and more than six categories. For example, with 9
			// categories the first click sets expanded to true and the adapter shows all nine, and
			// the second click sets it back.
			if(cateList.size()>6){
				expanded = !expanded;
				// When expanded is true, the adapter shows all categories and the arrow switches to
				// its down icon. A second click collapses the list again.
				if(expanded){
					expand.setImageResource(R.drawable.expand_list_expand_down);
				}else{
					expand.setImageResource(R.drawable.packup);
				}
				findClassCategoryAdapter.setExpand(expanded);
			}
		}
		break;

	default:
		break;
	}
}
}
