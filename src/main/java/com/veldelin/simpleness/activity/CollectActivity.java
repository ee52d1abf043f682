/*
 * Shows the logged-in user's favorite courses in a paged list whose rows can be swiped to delete.
 * Network work runs on ThreadPoolUtil threads and reports back only through mHandler message
 * codes, which change list and the adapter on the UI thread: 1 for a full page, 13 for a short
 * last page, 12 for an empty page, and 9 or 10 for delete success or failure. Paging state is
 * shared in start and isloading. Scrolling to the footer advances start by 12 and fetches again,
 * while isloading blocks a second fetch until a full page arrives. FavoriteAdapter reads list
 * directly, and list is changed only by UI-thread code.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HttpErrorInfo;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.swipemenulistview.SwipeMenu;
import com.veldelin.simpleness.view.swipemenulistview.SwipeMenuCreator;
import com.veldelin.simpleness.view.swipemenulistview.SwipeMenuItem;
import com.veldelin.simpleness.view.swipemenulistview.SwipeMenuListView;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 描述：显示用户的收藏的课程列表
 *
 */

public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	/**
	 * Static, so it is shared by all instances; onResume acts on it only when it is true and then
	 * sets it back to false.
	 */
	public static boolean isCancel = false;
	private TextView title;
	private ImageView img_back;
	private SwipeMenuListView listView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView tvFoot;
	/**
	 * Row index of the last opened course, which onResume removes; -1 means no row has been
	 * opened.
	 */
	private int click_position = -1;
	/**
	 * Row chosen for swipe delete, captured before the background request so case 9 removes that
	 * same row after the reply.
	 */
	private int listPosition;
	private RelativeLayout no_data_layout;
	private AppContext appContext;
	public ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
	/**
	 * Page size sent to the server; getFavorite and onScrollStateChanged use the literal 12, which
	 * matches this initial value.
	 */
	public int limit = 12;
	/**
	 * Offset of the next page; it grows by 12 per scroll fetch and is set to 0 before refetching
	 * from the first page.
	 */
	public int start = 0;
	private int courseid;
	double screenWidth, imageWidth, imageHeight, txtscreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.shoucangjia);
		appContext = (AppContext) getApplication();
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		// Example: on a 1080 px wide screen imageWidth is 432 and imageHeight is (int)(432 / 1.8)
		// = 240, the size photosize gives every row image.
		imageWidth = screenWidth / 2.5;
		imageHeight = (int) (imageWidth / 1.8);
		txtscreenWidth = screenWidth / 2 - 100;
		init();
	}

	public void init() {
		// initUI must run first, because the fetch started by initData posts handler messages that
		// use listView, no_data_layout and tvFoot.
		initUI();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised only once; later activities reuse the existing
		// setup.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.img_default_load_course)
				.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.build();

		DialogUtils.loading(this, "正在加载");

		// Only a logged-in user triggers the first fetch; list is cleared so the first page is not
		// appended to stale rows.
		if (appContext.isLogin()) {
			list.clear();
			getFavorite();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("我的收藏");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		listView = (SwipeMenuListView) findViewById(R.id.shoucangjialist);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		tvFoot = new TextView(this);
		tvFoot.setText("正在加载...");
		tvFoot.setTextSize(18);
		tvFoot.setGravity(Gravity.CENTER);
		// The footer is added before any adapter and is not selectable; it takes one extra list
		// position, which onScrollStateChanged relies on.
		listView.addFooterView(tvFoot, null, false);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				// set item background
				deleteItem.setBackground(R.color.red);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删 除");
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);

				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item the creator adds, the delete item; the other cases
				// do nothing.
				switch (index) {
				case 0:
					// The course id and row are copied into fields because the Runnable reads
					// courseid later on a pool thread.
					courseid = list.get(position).courseId;
					listPosition = position;
					if (UIUtils.isNetworkAvailable() == true) {
						if (appContext.isLogin()) {
							DialogUtils.loading(CollectActivity.this, "正在加载");
							ThreadPoolUtil.getInstance().execute(new Runnable() {

								@Override
								public void run() {

									String returns = delectcourseFavorite(courseid);
									// Success is judged by the text true appearing anywhere in the
									// reply, so an empty reply leads to code 10.
									Pattern pattern = Pattern.compile("true");
									Matcher matcher = pattern.matcher(returns);
									boolean deleted = matcher.find();
									System.out.println(">>>>" + returns);
									if (deleted) {
										Message msg = new Message();
										msg.what = 9;
										mHandler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 10;
										mHandler.sendMessage(msg);
									}

								}
							});
						}
					} else {
						Toast.makeText(CollectActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		});

	}

	/**
	 * Converts dp to pixels with the display density; for example, 90 dp at density 3.0 gives 270
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 获得用户的收藏课程列表
	 */
	public void getFavorite() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The page is fetched here and added to the shown list on the UI thread, by the
				// handler (codes 1 and 13).
				ArrayList<FavoriteInfo> more = getFavoritelist(start, limit);
				Message msg = new Message();
				msg.obj = more;
				// Example: 12 rows give code 1, so more pages may follow; 5 rows give 13, the last
				// page; 0 rows give 12, which stops paging.
				if (more.size() == 0) {
					msg.what = 12;
				} else {
					if (more.size() >= 12) {
						msg.what = 1;
					} else {
						msg.what = 13;
					}
				}

				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获得用户的收藏课程列表
	 */
	@SuppressLint("NewApi")
	public ArrayList<FavoriteInfo> getFavoritelist(int start, int limit) {
		// Never returns null: a null or empty reply, or a thrown request, yields an empty list, so
		// getFavorite then posts code 12.
		ArrayList<FavoriteInfo> more = new ArrayList<FavoriteInfo>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("query", "1");
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		try {
			String json = HttpHelper.doCookiePost(this,
					UrlHelper.myCollectUrl, params);

			if (json != null && !"".equals(json)) {
				more.addAll(JsonParse.FavoriteInfoJson(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			// On failure the handler first gets the code from HttpErrorInfo, then the code 12 that
			// getFavorite posts for the empty result.
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
		return more;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (UIUtils.isNetworkAvailable() == true) {
			Intent intent = new Intent(CollectActivity.this, CourseDetailActivity_New.class);
			intent.putExtra("course_id", list.get(position).courseId + "");
			intent.putExtra("from_collect", true);
			// Recorded so that onResume can drop this row if isCancel is true when this activity
			// resumes.
			click_position = position;
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();

		}

	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The page is appended, not swapped in, so earlier pages stay; the adapter is
				// created on the first non-empty page and only notified afterwards.
				list.addAll((ArrayList<FavoriteInfo>) msg.obj);
				// Paging is re-enabled only after a full page, since a shorter page means there
				// are no more rows.
				isloading = false;
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					if (favoriteAdapter != null)
						favoriteAdapter.notifyDataSetChanged();
					else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				} else { // 后台没有数据
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				if (!DialogUtils.isDissMissLoading()) {

					DialogUtils.dismissLoading();
				}
				break;
			// Codes 2, 3 and 4 act alike: each closes the dialog, chooses between list and empty
			// view by the current row count, and shows the same server error toast.
			case 2:
				if (!DialogUtils.isDissMissLoading()) {

					DialogUtils.dismissLoading();
				}
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				Toast.makeText(CollectActivity.this, "服务器异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;

			case 3:
				if (!DialogUtils.isDissMissLoading()) {

					DialogUtils.dismissLoading();
				}
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				Toast.makeText(CollectActivity.this, "服务器异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (!DialogUtils.isDissMissLoading()) {

					DialogUtils.dismissLoading();
				}
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				Toast.makeText(CollectActivity.this, "服务器异常,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				favoriteAdapter.notifyDataSetChanged();
				break;

			case 9:
				/** 当删除成功时，本地也把这条数据删除 **/
				list.remove(listPosition);
				favoriteAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					// 列表已删空时，从第一页重新获取
					start = 0;
					getFavorite();
				}
				// The dialog closes here even when a refetch has just started; that refetch's
				// handler case checks isDissMissLoading before dismissing again.
				DialogUtils.dismissLoading();
				break;

			case 10:
				DialogUtils.dismissLoading();
				Toast.makeText(CollectActivity.this, "删除失败,请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Setting isloading to true on an empty page stops onScrollStateChanged from
				// requesting further pages.
				isloading = true;
				tvFoot.setVisibility(View.GONE);
				// The negative top padding, equal to the footer height, works with GONE so the
				// footer takes no space.
				tvFoot.setPadding(0, -tvFoot.getHeight(), 0, 0);
				break;
			case 13:
				list.addAll((ArrayList<FavoriteInfo>) msg.obj);
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					if (favoriteAdapter != null) {
						favoriteAdapter.notifyDataSetChanged();
					} else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				} else { // 后台没有数据
					no_data_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// A short page is the last one, so the footer is removed; after that the last
				// visible index is total - 1 and no longer meets the scroll check.
				listView.removeFooterView(tvFoot);
				favoriteAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	};
	public FavoriteAdapter favoriteAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		// When isCancel is set, the row opened by the last item click is dropped locally before
		// the list is shown again.
		if (isCancel) {
			// 取消收藏后，从列表中移除点击的课程
			if (-1 != click_position)
				list.remove(click_position);

			if (list != null && list.size() > 0) {
				if (favoriteAdapter != null)
					favoriteAdapter.notifyDataSetChanged();
				else {
					favoriteAdapter = new FavoriteAdapter();
					listView.setAdapter(favoriteAdapter);
				}
			} else {
				// If the list is now empty, paging restarts from the first page behind a loading
				// dialog.
				DialogUtils.loading(CollectActivity.this, "正在加载");
				start = 0;
				list.clear();
				getFavorite();
			}
			isCancel = false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 删除课程收藏
	 */
	public String delectcourseFavorite(int id) {
		URL url = null;
		HttpURLConnection con = null;
		String info = "";
		String orgId = SpUtils.getInstance(CollectActivity.this).get("netschoolId", "");
		// The id and orgId go in the query string, and the request sends the AppContext.Cookie
		// session cookie; the body is read line by line as UTF-8 text.
		String deleteUrl = UrlHelper.deleteCollectUrl + "&id=" + id + "&orgId=" + orgId;

		try {
			url = new URL(deleteUrl);
			con = (HttpURLConnection) url.openConnection();
			// Only a read timeout of 20 seconds is set; the connect timeout is left at its
			// default.
			con.setReadTimeout(20000);
			con.setRequestProperty("Cookie", AppContext.Cookie);
			con.setRequestProperty("User-Agent", "ableskyapp");
			InputStreamReader inStream = new InputStreamReader(
					con.getInputStream(), "UTF-8");
			BufferedReader buffer = new BufferedReader(inStream);
			String line = null;
			while ((line = buffer.readLine()) != null) {
				info += line;
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
		// After an exception the handler has an error code, and this returns whatever text was
		// read before it, which is the empty string if nothing was read.
		return info;

	}

	/**
	 * Caches a row's views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class Holder {// 列表项控件缓存
		ImageView coursephoto;
		TextView course_name, courseContentCount;// 课程名称和课时
		TextView coursePrice;
	}

	/**
	 * 描述：显示用户收藏的课程的列表
	 */

	public class FavoriteAdapter extends BaseAdapter {
		int selectItem = -1;// 当前点击 item 位置
		int setitem = -1;
		private final boolean flag = true;
		/**
		 * One holder field is reused and reassigned on each getView call, so it holds only the
		 * current row's views during that call.
		 */
		Holder holder = null;
		LayoutInflater mInflater;

		public FavoriteAdapter() {
			mInflater = LayoutInflater.from(CollectActivity.this);

		}

		public int getCount() {

			return list.size();

		}

		public Object getItem(int position) {
			return list.get(position);

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.collect_item, null);

				holder = new Holder();
				holder.coursephoto = (ImageView) convertView
						.findViewById(R.id.img_course_picture);
				holder.course_name = (TextView) convertView
						.findViewById(R.id.course_name);
				holder.courseContentCount = (TextView) convertView
						.findViewById(R.id.course_count);
				holder.coursePrice = (TextView) convertView
						.findViewById(R.id.course_price);
				
				convertView.setTag(holder);

			} else {
		
				holder = (Holder) convertView.getTag();

			}

			// Recycled rows are fully rebound: image, name, lesson count and price are set on
			// every call.
			imageLoader.displayImage(list.get(position).coursePhoto,
					holder.coursephoto, options);
			holder.course_name.setText(list.get(position).courseName);
			holder.courseContentCount.setText(list.get(position).courseContentCount + "课时");
			// An exact 0.0 price shows the free label; any other value gets the yuan sign, so 25.0
			// shows as ￥25.0.
			if (0.0 == list.get(position).coursePrice) {
				holder.coursePrice.setText("免费");
			} else {
				holder.coursePrice.setText("￥" + list.get(position).coursePrice);
			}

			// The image size is set again on each call, recycled rows included.
			photosize(holder.coursephoto);

			return convertView;

		}

		// 获取回复
		public SpannableString parseActiveReply(String name, String body) {
			// Joins name and body with a space and colors only the name; for name ab and body cd
			// the text is "ab cd", and characters 0 to 2 get theme_color.
			SpannableString sp = new SpannableString(name + " " + body);
			sp.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.theme_color)), 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			return sp;
		}

		// 刷新前先清除列表焦点
		@Override
		public void notifyDataSetChanged() {
			listView.clearFocus();
			super.notifyDataSetChanged();

		}

		public void setSelectItem(final int selectItem) {
			this.selectItem = selectItem;
		}

		public void setitem(final int setitem) {
			this.setitem = setitem;
		}

	}

	private void photosize(ImageView image) {
		// Changes the image's existing layout params in place, so the image must already have
		// params from its inflated layout.
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = (int) imageWidth;
		layoutParams.height = (int) imageHeight;
		image.setLayoutParams(layoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		limit = 12;
		start = 0;
	}
	
	/** 为 true 时不再加载更多 **/
	private boolean isloading = false;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The footer is the last position, so with 12 rows and the footer in view
			// getLastVisiblePosition returns 12, and 12 - 1 == 11 fetches the next page.
			int position = listView.getLastVisiblePosition();
			int total = list.size();
			if (!isloading && position - 1 == total - 1) {
				// isloading is set before the fetch starts, so another idle event cannot start a
				// second request for the same offset.
				start += 12;
				isloading = true;
				getFavorite();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	

}
