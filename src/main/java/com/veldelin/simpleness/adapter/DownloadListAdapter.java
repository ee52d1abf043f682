/*
 * Backs an expandable list in which each group is a downloaded course (DownloadTask) and each
 * child is one of its coursewares (DownloadItem). Each child row is drawn according to its numeric
 * download status. Clicks on a row pause, resume, retry, delete or play that item. taskList and
 * itemList are parallel lists indexed by the same group position, and DownloadDao reloads both
 * after every deletion. Items ticked while displayCheckBox is on are collected in
 * appContext.deleteQueue. Playing a finished item that is not free and not unlimited first calls
 * claspAuthorized on a pool thread, which posts a result code to the main-thread handler; that
 * handler then opens the player or shows the failure.
 */
package com.veldelin.simpleness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.PlayerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.manager.ThreadManager;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every group position must be valid in both taskList and itemList. getChildrenCount, getGroupView
 * and the click handlers all call itemList.get(groupPosition), so the two lists have to stay the
 * same length and in the same order.
 */
@SuppressLint("InflateParams")
public class DownloadListAdapter extends BaseExpandableListAdapter implements DownloadConstant{

	protected static final String TAG = "DownloadListAdapter";
	/**
	 * Progress of the item that is currently downloading, shared by the whole adapter. setLength
	 * fills these, and a resume resets them from the item's saved values. Every child in status 0
	 * draws these same numbers.
	 */
	private long doneSize = 0;
	private long totalSize = 0;
	private int downSpeed = 0;
	private Context mContext;
	/**
	 * itemList.get(i) holds the coursewares of taskList.get(i). Both lists are cleared and
	 * refilled in place rather than replaced, so any caller holding the same list objects sees the
	 * reloaded contents.
	 */
	public ArrayList<DownloadTask> taskList;
	public ArrayList<ArrayList<DownloadItem>> itemList;
	private LinearLayout emptyLayout;
	private ExpandableListView expandableListView;
	/**
	 * Management mode. While it is true, row and group clicks toggle membership in
	 * appContext.deleteQueue, checkboxes replace the download buttons, and long-press deletion is
	 * ignored.
	 */
	public boolean displayCheckBox = false;
	/**
	 * Set only when a user is logged in. Otherwise it stays 0, and the reloads after a delete
	 * query the DAO with "0".
	 */
	private int accountid;
	private DownloadDao dao;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AppContext appContext;
	/**
	 * Running count of child rows under expanded groups. The expand and collapse handlers adjust
	 * it, and so do both delete paths. switchLayout uses it to turn the list's flat last visible
	 * position back into a group index.
	 */
	public int childCount = 0;
	/**
	 * Copied from the clicked group just before readyPlay. claspAuthorized, buildJson and
	 * playVideoVitamio all read it, so a later click overwrites it for any work still pending.
	 */
	private String courseType;
	/**
	 * These player settings are filled only by a successful claspAuthorized response and are
	 * passed on as extras by playVideoVitamio. Free or unlimited items skip that request, so they
	 * reuse whatever the last response set, or the defaults (font size 44, marquee shown).
	 */
	private boolean showOrgLogo;
	private String orgLogoUrl;
	private int orgLogoLocation;
	private int marqueeFontSize = 44;
	private String marqueeColor;
	private boolean showMarquee = true;
	private String Uuid;
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter. Pool
	 * threads post codes here so that all dialog, toast and activity calls run on that thread.
	 * Code 123 redraws, 122 reports a failed PDF open, 119 an authorization refusal, 118 a failed
	 * request, and 121 starts playback of the item carried in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 123:
				// Posted by updateAuthority after it stores the server's remaining view count, so
				// the row's count label is redrawn.
				notifyDataSetChanged();
				break;
			case 122:
				DialogUtils.dismissLoading();
				// Posted when PdfUtils.pdfDecode throws on the pool thread.
				ToastUtils.makeText(mContext, "请安装PDF阅读器！", Toast.LENGTH_SHORT);
				break;
			case 119:
				DialogUtils.dismissLoading();
				String toastStr = (String)msg.obj;
				// claspAuthorized puts the refusal text in obj. When that text is empty, a fixed
				// message about being signed out or running out of authorizations is shown
				// instead.
				if (!StringUtils.isEmpty(toastStr)) {
					ToastUtils.makeText(mContext, (String)msg.obj, Toast.LENGTH_LONG);
				} else {
					ToastUtils.makeText(mContext, "验证失败，当前用户已下线或授权数已用尽", Toast.LENGTH_LONG);
				}
				break;
			case 118:
				DialogUtils.dismissLoading();
				// Sent when the authorization response is empty or any exception occurs while
				// requesting or parsing it.
				ToastUtils.makeText(mContext, "联网验证失败，请稍后重试", Toast.LENGTH_LONG);
				break;
			case 121:
				// Sent either directly by readyPlay, which makes no server call, or by
				// claspAuthorized after a successful check.
				DownloadItem downloadItem = (DownloadItem) msg.obj;
				playVideoVitamio(downloadItem);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * The list arguments are stored as references, not copies, so the list changes made here also
	 * change the caller's lists. The image options show the course placeholder drawable for stubs,
	 * empty URIs and failures, cache in memory and on disk, and decode as RGB_565.
	 */
	public DownloadListAdapter(Context context, AppContext appContext, ArrayList<DownloadTask> tasks,
			ArrayList<ArrayList<DownloadItem>> downloadItem, LinearLayout linearLayout,
			ExpandableListView listView, DownloadDao downloadDao) {
		super();
		this.mContext = context;
		this.appContext = appContext;
		this.taskList = tasks ;
		this.itemList = downloadItem;
		this.emptyLayout = linearLayout;
		this.expandableListView = listView;
		this.inflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.img_default_load_course)
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).build();
		this.dao = downloadDao;
		displayCheckBox = false;
		// When nobody is logged in, accountid keeps its default of 0.
		if (appContext.isLogin()) {
			this.accountid = appContext.userInfo.accountid;
		}
	}

	@Override
	public int getGroupCount() {
		// A null list is swapped for an empty one, so the view sees zero groups instead of
		// throwing.
		if (taskList == null) {
			taskList = new ArrayList<DownloadTask>();
		}
		return taskList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list is replaced here too, but the get call still needs an entry at
		// groupPosition, so itemList must already be aligned with taskList.
		if (itemList == null) {
			itemList = new ArrayList<ArrayList<DownloadItem>>();
		}
		return itemList.get(groupPosition).size();
	}

	@Override
	public DownloadTask getGroup(int groupPosition) {
		return taskList.get(groupPosition);
	}

	@Override
	public DownloadItem getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Negative total or done values are ignored and the previous values are kept; speed is not
	 * checked. The method does not redraw anything, so rows show the new values only on the next
	 * getChildView.
	 */
	public void setLength(long total, long doneLength, int speed) {
		if (total >= 0 && doneLength >= 0) {
			this.totalSize = total;
			this.doneSize = doneLength;
			this.downSpeed = speed;
		}
	}
	
	//转换文件大小单位
	private String conversionSize(long size) {
		double mSize = 0.00;
		String type = "B";
		if (size >= (1024 * 1024 *1024)) {
			mSize = size / ((double)(1024 * 1024 *1024));
			type = "G";
		} else if (size >= (1024 * 1024)) {
			mSize = size / ((double) (1024 * 1024));
			type = "M";
		} else if (size >= 1024) {
			mSize = size / (double) 1024;
			type = "k";
		} else {
			mSize = size;
			type = "B";
		}

		DecimalFormat df = new DecimalFormat("0.00");
		return new StringBuilder(String.valueOf(df.format(mSize))).append(type).toString();
	}
	
	/**
	 * 空布局
	 */
	private void showEmptyLayout() {
		// Swaps the list for the empty placeholder and clears the static
		// DownloadFragment.isDisplay flag that the fragment reads.
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		DownloadFragment.isDisplay = false;
	}

	/**
	 * Caches the group row's child views in the row's tag so a recycled row skips the findViewById
	 * calls.
	 */
	class GroupHolder {
		ImageView interlayer;
		ImageView coursePic;
		TextView  courseName;
		TextView  courseware;
		LinearLayout switchLayout;
		ImageView switchImage;
	}
	
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, 
			ViewGroup parent) {
		final GroupHolder groupHolder;
		// Starts the image loader with a default configuration if nothing has initialised it yet,
		// because displayImage needs an initialised loader.
		if (!imageLoader.isInited()) { 
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			groupHolder.interlayer = (ImageView) convertView.findViewById(R.id.interlayer);
			groupHolder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
			groupHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			groupHolder.courseware = (TextView) convertView.findViewById(R.id.courseware);
			groupHolder.switchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
			groupHolder.switchImage = (ImageView) convertView.findViewById(R.id.switch_image);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The separator above the row is hidden only for the first group.
		if (groupPosition == 0) {
			groupHolder.interlayer.setVisibility(View.GONE);
		} else {
			groupHolder.interlayer.setVisibility(View.VISIBLE);
		}
		// With the options built in the constructor, a null or failed cover path falls back to the
		// placeholder drawable.
		imageLoader.displayImage(
				getGroup(groupPosition).getCoursePhotoPath(), groupHolder.coursePic,options);
		groupHolder.courseName.setText(getGroup(groupPosition).getCourseTitle());
		// Shows the courseware count of this group, taken from itemList rather than from the task.
		groupHolder.courseware.setText(new StringBuilder(
				String.valueOf(itemList.get(groupPosition).size())).append("个课件").toString());

		if (isExpanded) {
			groupHolder.switchImage.setImageResource(R.drawable.expanded);
		} else {
			groupHolder.switchImage.setImageResource(R.drawable.collapse);
		}

		// All three listeners are attached again on every bind, because the row may be recycled.
		// They capture the groupPosition and isExpanded values from this bind.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (displayCheckBox) {
					ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
					for (int i = 0; i < itemList.get(groupPosition).size(); i++) {
						arrayList.add(itemList.get(groupPosition).get(i));
					}
					// Toggles the whole group as a block. If every child is already queued, all of
					// them are removed; otherwise all of them are added.
					if (appContext.deleteQueue.containsAll(arrayList)) {
						appContext.deleteQueue.removeAll(arrayList);
					} else {
						appContext.deleteQueue.addAll(arrayList);
					}
					notifyDataSetChanged();
					// Expands a collapsed group so the newly ticked children are visible, and adds
					// their count to childCount the same way the switch button does.
					if (!isExpanded) {
						expandableListView.expandGroup(groupPosition);
						childCount += itemList.get(groupPosition).size();
					}
				} else {
					Intent intent = new Intent(mContext, CourseDetailActivity_New.class);
					// The detail screen receives realCourseId as course_id. For course type "sc"
					// it also receives the task's courseId as snapshot_id.
					intent.putExtra("course_id", String.valueOf(getGroup(groupPosition).getRealCourseId()));
					if (getGroup(groupPosition).getCourseType().equals("sc")) {
						intent.putExtra("snapshot_id", String.valueOf(getGroup(groupPosition).getCourseId()));
					}
					mContext.startActivity(intent);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			// The long press returns true so that the click listener does not also fire. No dialog
			// opens in management mode.
			public boolean onLongClick(View v) {
				if (!displayCheckBox) {
					final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要删除该课程下的所有课件吗？");
					dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							//删除数据库
							for (int i = 0; i < itemList.get(groupPosition).size(); i++) {
								dao.deleteCourseware(
										String.valueOf(itemList.get(groupPosition).get(i).getAccountid()),
										String.valueOf(itemList.get(groupPosition).get(i).getCoursewareId()));
								//删除本地课件文件
								File file = new File(itemList.get(groupPosition).get(i).getFilePath());
								if (file.exists()) {
									file.delete();
								}
								//正在下载的课件先暂停
								if (itemList.get(groupPosition).get(i).getDownloadStatu() == 0) {
									Downloader.getInstance().pauseDownload(itemList.get(groupPosition).get(i).getCoursewareId());
								}
							}
							// The course row is deleted only after all its coursewares have been
							// removed.
							dao.deleteCourse(
									String.valueOf(taskList.get(groupPosition).getAccountid()),
									String.valueOf(taskList.get(groupPosition).getCourseId()));
							// childCount includes this group's children only if the group was
							// expanded, so it is reduced only in that case. A group with no
							// children resets childCount to 0.
							if (isExpanded) { 
								//判断itemlist是否有值 ， 有值话减去对应的数量
								if (itemList != null  && itemList.get(groupPosition).size() > 0) {
									childCount -= itemList.get(groupPosition).size();
								} else {
									childCount = 0;
								}
							}
							
							//刷新taskList
							if (taskList.size() > 0) {
								taskList.clear();
							}
							taskList.addAll(dao.getCourseInfos(
									String.valueOf(accountid), SpUtils.getInstance(mContext).get("netschoolId", "-1")));
							//刷新itemList
							if (itemList.size() > 0) {
								itemList.clear();
							}
							itemList.addAll(dao.getCoursewareInfos(String.valueOf(accountid), taskList));
							//判断是否显示空布局
							if (taskList.size() <= 0 && itemList.size() <= 0) {
								showEmptyLayout();
							}
							notifyDataSetChanged();
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
				return true;
			}
		});

		//伸缩加减按钮监听
		groupHolder.switchLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// isExpanded is the value from the last bind. That is still correct here, because
				// an expand or collapse triggers a rebind.
				if (isExpanded) {
					expandableListView.collapseGroup(groupPosition);
					childCount -= itemList.get(groupPosition).size();
				} else {
					expandableListView.expandGroup(groupPosition);
					// The flat last visible position minus the counted child rows is treated as a
					// group index. If it equals this group, the group is the bottom row, so it is
					// scrolled to the top to bring its new children into view. For example, with
					// childCount 3 and last visible position 7, group 4 would be selected.
					if (groupPosition == expandableListView.getLastVisiblePosition() - childCount) {
						expandableListView.setSelectedGroup(groupPosition);
					}
					childCount += itemList.get(groupPosition).size();
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child row's views so that a recycled row can be rebound without lookups.
	 */
	class ChildHolder {
		CheckBox deleteCheckbox;
		TextView emptyCoursewareName;
		TextView coursewareName;
		ProgressBar downloadBar;
		TextView downloadSize;
		TextView downloadSpeed;
		Button downloadButton;
		TextView errorReasonText;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.download_item, null);
			childHolder.deleteCheckbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
			childHolder.emptyCoursewareName = (TextView) convertView.findViewById(R.id.empty_courseware_name);
			childHolder.coursewareName = (TextView) convertView.findViewById(R.id.courseware_name);
			childHolder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			childHolder.downloadSize = (TextView) convertView.findViewById(R.id.courseware_file_size);
			childHolder.downloadSpeed = (TextView) convertView.findViewById(R.id.current_speed);
			childHolder.downloadButton = (Button) convertView.findViewById(R.id.download_btn);
			childHolder.errorReasonText = (TextView) convertView.findViewById(R.id.error_reason);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Both name views get the same title. The status decides which of the two is visible.
		childHolder.emptyCoursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
		childHolder.coursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
		
		// Order matters only in that the checkbox and status code set different views. Both
		// listeners are then reattached for this row's current positions.
		checkBoxMonitor(groupPosition, childPosition, childHolder);
		accordingStatuShowUI(groupPosition, childPosition, childHolder);
		onClickMonitor(groupPosition, childPosition, convertView);
		longClickMonitor(groupPosition, childPosition, convertView);
		return convertView;
	}

	/**
	 * checkBox监听，显示、删除checkBox
	 * @param groupPosition
	 * @param childPosition
	 * @param childHolder
	 */
	private void checkBoxMonitor(int groupPosition, int childPosition, ChildHolder childHolder) {
		// The checked state comes from deleteQueue, not from the recycled view, so a reused row
		// never keeps another item's tick.
		if (displayCheckBox) {
			childHolder.deleteCheckbox.setVisibility(View.VISIBLE);
			childHolder.downloadButton.setVisibility(View.GONE);
			if (appContext.deleteQueue.contains(getChild(groupPosition, childPosition))) {
				childHolder.deleteCheckbox.setChecked(true);
				childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_checked);
			} else {
				childHolder.deleteCheckbox.setChecked(false);
				childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
			}
		} else {
			childHolder.deleteCheckbox.setVisibility(View.GONE);
			childHolder.downloadButton.setVisibility(View.VISIBLE);
			childHolder.deleteCheckbox.setChecked(false);
			childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
		}
	}

	/**
	 * 根据下载状态显示UI
	 * @param groupPosition
	 * @param childPosition
	 * @param childHolder
	 */
	private void accordingStatuShowUI(int groupPosition, int childPosition, ChildHolder childHolder) {
		// Each branch sets every view it uses to VISIBLE, INVISIBLE or GONE, because a recycled
		// row may still show views from another status.
		switch (getChild(groupPosition, childPosition).getDownloadStatu()) {
		case 0:
			//下载中
			childHolder.errorReasonText.setVisibility(View.GONE);
			childHolder.emptyCoursewareName.setVisibility(View.GONE);
			childHolder.coursewareName.setVisibility(View.VISIBLE);
			childHolder.downloadBar.setVisibility(View.VISIBLE);
			childHolder.downloadSize.setVisibility(View.VISIBLE);
			childHolder.downloadSpeed.setVisibility(View.VISIBLE);
			// Only an item in status 0 uses the adapter-wide progress fields. Every other status
			// draws from the item's own saved sizes.
			childHolder.downloadBar.setMax((int) totalSize);
			childHolder.downloadBar.setProgress((int) doneSize);
			childHolder.downloadSize.setText(new StringBuilder(
					String.valueOf(conversionSize(doneSize))).append("/").append(conversionSize(totalSize)).toString());
			// A zero speed prints the literal 0k/s rather than passing through conversionSize,
			// which would give 0.00B/s.
			if (downSpeed == 0) {
				childHolder.downloadSpeed.setText("0k/s");
			} else {
				childHolder.downloadSpeed.setText(new StringBuilder(
						String.valueOf(conversionSize(downSpeed))).append("/s").toString());
			}
			// The live values are copied into the item so that, after a pause, statuses 1 and 2
			// still show the last known sizes.
			getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
			getChild(groupPosition, childPosition).setDoneSize(doneSize);
			childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
			break;
		case 1:
			//等待
			childHolder.errorReasonText.setVisibility(View.GONE);
			childHolder.emptyCoursewareName.setVisibility(View.GONE);
			childHolder.coursewareName.setVisibility(View.VISIBLE);
			childHolder.downloadBar.setVisibility(View.VISIBLE);
			// When the total is still 0 (unknown), the size and speed labels are made INVISIBLE,
			// so they keep their space but show nothing.
			if (getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
				childHolder.downloadSize.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);
			} else {
				childHolder.downloadSize.setVisibility(View.INVISIBLE);
				childHolder.downloadSpeed.setVisibility(View.INVISIBLE);
			}
			childHolder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			childHolder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
			childHolder.downloadSize.setText(new StringBuilder(
					String.valueOf(conversionSize(getChild(groupPosition, childPosition).getDoneSize()))).append("/").
					append(conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal())).toString());
			childHolder.downloadSpeed.setText("0k/s");
			childHolder.downloadButton.setBackgroundResource(R.drawable.download_wait);
			break;
		case 2:
			//暂停
			childHolder.errorReasonText.setVisibility(View.GONE);
			childHolder.emptyCoursewareName.setVisibility(View.GONE);
			childHolder.coursewareName.setVisibility(View.VISIBLE);
			childHolder.downloadBar.setVisibility(View.VISIBLE);
			if (getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
				childHolder.downloadSize.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);
			} else {
				childHolder.downloadSize.setVisibility(View.INVISIBLE);
				childHolder.downloadSpeed.setVisibility(View.INVISIBLE);
			}
			childHolder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
			childHolder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
			childHolder.downloadSize.setText(new StringBuilder(
					String.valueOf(conversionSize(getChild(groupPosition, childPosition).getDoneSize()))).append("/").
					append(conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal())).toString());
			childHolder.downloadSpeed.setText("0k/s");
			childHolder.downloadButton.setBackgroundResource(R.drawable.download_pause);
			break;
		case 3:
			//下载失败
			childHolder.emptyCoursewareName.setVisibility(View.VISIBLE);
			childHolder.errorReasonText.setVisibility(View.VISIBLE);
			childHolder.coursewareName.setVisibility(View.GONE);
			childHolder.downloadBar.setVisibility(View.GONE);
			childHolder.downloadSize.setVisibility(View.GONE);
			childHolder.downloadSpeed.setVisibility(View.GONE);
			String errorReason = "";
			// Codes 1010 and 1011 come from checkFileCondition; the others come from elsewhere. An
			// unlisted code leaves the reason text empty.
			switch (getChild(groupPosition, childPosition).getErrorCode()) {
			case 1001:
				errorReason = "网络异常";
				break;
			case 1002:
				errorReason = "取地址失败";
				break;
			case 1003:
				errorReason = "服务器异常";
				break;
			case 1004:
				errorReason = "空间不足";
				break;
			case 1005:
				errorReason = "未知错误";
				break;
			case 1006:
				errorReason = "没有权限";
				break;
			case 1007:
				errorReason = "课件不存在";
				break;
			case 1008:
				errorReason = "课件转换中";
				break;
			case 1009:
				errorReason = "转换失败";
				break;
			case 1010:
				errorReason = "文件不存在";
				break;
			case 1011:
				errorReason = "文件损坏";
				break;
			default:
				break;
			}
			childHolder.errorReasonText.setText(errorReason);
			childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			childHolder.downloadButton.setBackgroundResource(R.drawable.download_fail);
			break;
		case 4:
			//下载完成
			childHolder.emptyCoursewareName.setVisibility(View.VISIBLE);
			childHolder.errorReasonText.setVisibility(View.VISIBLE);
			childHolder.coursewareName.setVisibility(View.GONE);
			childHolder.downloadBar.setVisibility(View.GONE);
			childHolder.downloadSize.setVisibility(View.GONE);
			childHolder.downloadSpeed.setVisibility(View.GONE);
			// Type 0 gets the play icon and every other type gets the PDF icon. playVideoVitamio,
			// however, sends only type 1 to the PDF path.
			if (getChild(groupPosition, childPosition).getCoursewareType() == 0) {
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_play);
			} else {
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_pdf);
			}
			childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			// A negative authorization count is shown as unlimited, 0 is shown in red as used up,
			// and a positive value is shown as the number of views left.
			if (getChild(groupPosition, childPosition).getAuthorizeNumber() < 0) {
				childHolder.errorReasonText.setText("无限次");
			} else if (getChild(groupPosition, childPosition).getAuthorizeNumber() == 0) {
				childHolder.errorReasonText.setText("授权数用尽");
				childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			} else {
				childHolder.errorReasonText.setText(
						"可看"+ getChild(groupPosition, childPosition).getAuthorizeNumber() +"次");
			}
			break;
		case 5:
			childHolder.emptyCoursewareName.setVisibility(View.GONE);
			childHolder.errorReasonText.setVisibility(View.VISIBLE);
			childHolder.coursewareName.setVisibility(View.VISIBLE);
			childHolder.downloadBar.setVisibility(View.VISIBLE);
			childHolder.downloadSize.setVisibility(View.VISIBLE);
			childHolder.downloadSpeed.setVisibility(View.VISIBLE);
			childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
			childHolder.errorReasonText.setText("无网络");
			childHolder.downloadSpeed.setText("0k/s");
			childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
			// Each time a row in status 5 is drawn, appContext.errorCode is reset to -1.
			appContext.errorCode = -1;
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 监听事件 ， 播放，下载。。。。等
	 * @param groupPosition
	 * @param childPosition
	 * @param convertView
	 */
	private void onClickMonitor(int groupPosition, int childPosition, View convertView) {
		
		//设置监听
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//管理状态
				if (displayCheckBox) {
					// In management mode only the checkbox and deleteQueue change, with no redraw.
					// Later binds read the queue, so the two stay consistent.
					CheckBox deleteCheckBox = (CheckBox) v.findViewById(R.id.delete_checkbox);
					if (deleteCheckBox.isChecked()) {
						deleteCheckBox.setChecked(false);
						deleteCheckBox.setBackgroundResource(R.drawable.download_unchecked);
						appContext.deleteQueue.remove(getChild(groupPosition, childPosition));
					} else {
						deleteCheckBox.setChecked(true);
						deleteCheckBox.setBackgroundResource(R.drawable.download_checked);
						appContext.deleteQueue.add(getChild(groupPosition, childPosition));
					}
				} else {
					/** 非管理状态 */
					final DownloadItem downloadItem = getChild(groupPosition, childPosition); 
					final Button downloadButton = (Button) v.findViewById(R.id.download_btn);
					AppLog.d(TAG, "click:Status = " + downloadItem.getDownloadStatu());
					// The action depends on the status the item has when the click happens, not on
					// the status it had when the row was bound.
					switch (downloadItem.getDownloadStatu()) {
					case 0:
						//下载 --> 暂停
						downloadButton.setBackgroundResource(R.drawable.download_pause);
						// The adapter-wide doneSize belongs to the active download, so it is saved
						// for this item before Downloader stops it.
						dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
								String.valueOf(downloadItem.getCoursewareId()), 2);
						dao.updataDoneSize(String.valueOf(downloadItem.getAccountid()),
								String.valueOf(downloadItem.getCoursewareId()), doneSize);
						//刷新itemlist
						downloadItem.setDownloadStatu(2);
						downloadItem.setDoneSize(doneSize);
						Downloader.getInstance().pauseDownload(downloadItem.getCoursewareId());
						notifyDataSetChanged();
						break;
					case 1:
						//等待 --> 暂停
						downloadButton.setBackgroundResource(R.drawable.download_pause);
						dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
								String.valueOf(downloadItem.getCoursewareId()), 2);
						downloadItem.setDownloadStatu(2);
						break;
					case 2:
						//暂停 --> (等待)下载
						if (UIUtils.getNetState() == 0) {
							ToastUtils.makeTip(mContext, "当前无网络，无法继续下载", Toast.LENGTH_SHORT, false);
						} else {
							if (UIUtils.getNetState() == 1 && !SpUtils.getInstance(mContext).get("netStatus", false)) {
								
								final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
								dialogUtils.setDialog_ok("继续下载");
								dialogUtils.setDialog_cancel("停止下载");
								dialogUtils.setDialog_text("当前为2G/3G/4G网络，继续下载将消耗手机流量");
								
								dialogUtils.setOnCancelListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogUtils.dismiss();
									}
								});
								
								dialogUtils.setOnOkListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogUtils.loading(mContext, "正在加载中");
										// Resets the shared progress to the item's saved values,
										// so the row shows them until setLength supplies live
										// ones. The service is then started to pick up the item,
										// now in status 1.
										downSpeed = 0;
										doneSize = downloadItem.getDoneSize();
										totalSize = downloadItem.getCoursewareTotal();
										downloadButton.setBackgroundResource(R.drawable.download_wait);
										dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
												String.valueOf(downloadItem.getCoursewareId()), 1);
										downloadItem.setDownloadStatu(1);
										Intent intent_suspend = new Intent(mContext, DownloadService.class);
										mContext.startService(intent_suspend);
										dialogUtils.dismiss();
									}
								});
								dialogUtils.show();
							} else {
								DialogUtils.loading(mContext, "正在加载中");
								downSpeed = 0;
								doneSize = downloadItem.getDoneSize();
								totalSize = downloadItem.getCoursewareTotal();
								downloadButton.setBackgroundResource(R.drawable.download_wait);	
								dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
										String.valueOf(downloadItem.getCoursewareId()), 1);
								downloadItem.setDownloadStatu(1);
								Intent intent_suspend = new Intent(mContext, DownloadService.class);
								mContext.startService(intent_suspend);
							}
						}
						break;
					case 3:
						//下载失败 --> (等待)下载
						if (UIUtils.getNetState() == 0) {
							ToastUtils.makeTip(mContext, "当前无网络，无法重新下载", Toast.LENGTH_SHORT, false);
						} else {
							if (UIUtils.getNetState() == 1 && !SpUtils.getInstance(mContext).get("netStatus", false)) {
								final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
								dialogUtils.setDialog_ok("继续下载");
								dialogUtils.setDialog_cancel("停止下载");
								dialogUtils.setDialog_text("当前为2G/3G/4G网络，继续下载将消耗手机流量");
								
								dialogUtils.setOnCancelListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogUtils.dismiss();
									}
								});
								
								dialogUtils.setOnOkListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										DialogUtils.loading(mContext, "正在加载中");
										downSpeed = 0;
										doneSize = downloadItem.getDoneSize();
										totalSize = downloadItem.getCoursewareTotal();
										downloadButton.setBackgroundResource(R.drawable.download_wait);
										dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
												String.valueOf(downloadItem.getCoursewareId()), 1);
										// The confirmation path also resets the stored and
										// in-memory error code to -1 before restarting the
										// service.
										dao.updataErrorCode(String.valueOf(downloadItem.getAccountid()),
												String.valueOf(downloadItem.getCoursewareId()), -1);
										downloadItem.setDownloadStatu(1);
										downloadItem.setErrorCode(-1);
										Intent intent_fail = new Intent(mContext, DownloadService.class);
										mContext.startService(intent_fail);
										dialogUtils.dismiss();
									}
								});
								dialogUtils.show();
							} else {
								DialogUtils.loading(mContext, "正在加载中");
								downSpeed = 0;
								doneSize = downloadItem.getDoneSize();
								totalSize = downloadItem.getCoursewareTotal();
								downloadButton.setBackgroundResource(R.drawable.download_wait);
								dao.updataStatu(String.valueOf(downloadItem.getAccountid()), 
										String.valueOf(downloadItem.getCoursewareId()), 1);
								downloadItem.setDownloadStatu(1);
								Intent intent_fail = new Intent(mContext, DownloadService.class);
								mContext.startService(intent_fail);
							}
						}
						break;

					case 4:
						//下载完成 ， 播放视频或者PDF
						//检测文件情况
						if (checkFileCondition(groupPosition, childPosition)) {
							//收费课程播放前需联网验证
							if (getGroup(groupPosition).isFree() || UIUtils.isNetworkAvailable()) {
								//激活课程
								courseType = getGroup(groupPosition).getCourseType();
								readyPlay(groupPosition, childPosition);
							} else {
								final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
								dialogUtils.setDialog_ok("网络设置");
								dialogUtils.setDialog_cancel("取消播放");
								dialogUtils.setDialog_text(
										"已下载课程播放需要联网验证观看权限" +"\n"+"仅需消耗很少流量，运营商网络也不怕"
										+ "\n"+"您目前无网络");
								
								dialogUtils.setOnCancelListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogUtils.dismiss();
									}
								});
								
								dialogUtils.setOnOkListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = null;
										final int SDK_INT = Build.VERSION.SDK_INT;
										// On SDK 10 and above the general settings screen opens;
										// older versions launch the wireless settings component by
										// its explicit name.
										if (SDK_INT >= 10) {
											intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
										} else {
											intent = new Intent();
											intent.setClassName("com.android.settings",
													"com.android.settings.WirelessSettings");
										}
										mContext.startActivity(intent);
										dialogUtils.dismiss();
									}
								});
								dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										// Closes the loading dialog that checkFileCondition left
										// open, whichever button dismissed this one.
										DialogUtils.dismissLoading();
									}
								});
								
								dialogUtils.show();
							}
						}
						break;
					case 5:
						//监测网络
						if (UIUtils.isNetworkAvailable()) {
							appContext.judgeDownloadService(mContext);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	/**
	 * 长按监听事件
	 * @param groupPosition
	 * @param childPosition
	 * @param convertView
	 */
	private void longClickMonitor(final int groupPosition, final int childPosition, View convertView) {
		// Deletes a single courseware. Its course row is deleted as well only when the DAO reports
		// no coursewares left in it.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				if (!displayCheckBox) {
					final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要删除该课件吗？");
					dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The item is captured before the lists are reloaded, because
							// afterwards these positions may refer to different entries.
							DownloadItem deleteItem = getChild(groupPosition, childPosition);
							//删除数据库
							AppLog.d(TAG, "delete:title = " + deleteItem.getCoursewareTitle());
							dao.deleteCourseware(
									String.valueOf(deleteItem.getAccountid()),
									String.valueOf(deleteItem.getCoursewareId()));
							//删除本地课件文件
							File file = new File(deleteItem.getFilePath());
							if (file.exists()) {
								file.delete();
							}
							//如果课程下载内容为空，则删除课程
							if (!dao.hasCoursewareInCourse(
									String.valueOf(deleteItem.getAccountid()), String.valueOf(deleteItem.getCourseId()))) {
								dao.deleteCourse(
										String.valueOf(deleteItem.getAccountid()),
										String.valueOf(deleteItem.getCourseId()));
								
								// The course disappears together with its last child, so the count
								// drops by one, but never below 0.
								if (childCount > 0) {
									childCount -= 1;
								}
								
								//刷新taskList
								if (taskList.size() > 0) {
									taskList.clear();
								}
								taskList.addAll(dao.getCourseInfos(
										String.valueOf(accountid), SpUtils.getInstance(mContext).get("netschoolId", "-1")));
							
							}
							//刷新itemList
							if (itemList.size() > 0) {
								itemList.clear();
							}
							itemList.addAll(dao.getCoursewareInfos(String.valueOf(accountid), taskList));

							//判断是否显示空布局
							if (taskList.size() <= 0 && itemList.size() <= 0) {
								showEmptyLayout();
							} 
							notifyDataSetChanged();
							//正在下载的课件需暂停
							if (deleteItem.getDownloadStatu() == 0) {
								Downloader.getInstance().pauseDownload(deleteItem.getCoursewareId());
							}
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
				return true;
			}
		});
	}

	/**
	 * 判断文件的 完整性
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	private boolean checkFileCondition(int groupPosition, int childPosition) {
		// Shows a loading dialog. Every false path closes it, while the true path leaves it open
		// for the player launch or a failure message to close.
		DialogUtils.loading(mContext, "正在加载中");
		File file = new File(getChild(groupPosition, childPosition).getFilePath());
		if (!file.exists()) {
			DialogUtils.dismissLoading();
			ToastUtils.makeText(mContext, "您下载的文件已经被删除，请重新下载", Toast.LENGTH_SHORT);
			updateErrorInfo(groupPosition, childPosition, 1010);
			return false;
		} else {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				// available() gives the readable byte count here. A file more than 100 bytes
				// smaller than the expected total counts as damaged. For example, with a total of
				// 5000, 4800 fails and 4950 passes.
				if (fis.available() < getChild(groupPosition, childPosition).getCoursewareTotal() - 100) {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(mContext, "本地文件损坏，无法播放，请重新下载", Toast.LENGTH_SHORT);
					// The damaged file is deleted and the item is marked failed with code 1011, so
					// the next click offers a full retry.
					file.delete();
					updateErrorInfo(groupPosition, childPosition, 1011);
					return false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "本地文件已被删除，请重新下载", Toast.LENGTH_SHORT);
				updateErrorInfo(groupPosition, childPosition, 1010);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException from available() is only logged, and the method still returns
				// true.
				Log.d(TAG, "文件读取失败 --- " + e);
			}
		}
		return true;
	}

	/**
	 * 更新指定课件的 状态
	 * @param groupPosition
	 * @param childPosition
	 * @param errorCode
	 */
	private void updateErrorInfo(int groupPosition, int childPosition, int errorCode) {
		// Stores status 3, the given error code and a done size of 0, so a retry starts from zero.
		// It then updates the in-memory item to match and redraws.
		dao.updataStatu(String.valueOf(getChild(groupPosition, childPosition).getAccountid()), 
				String.valueOf(getChild(groupPosition, childPosition).getCoursewareId()), 3);
		dao.updataErrorCode(String.valueOf(getChild(groupPosition, childPosition).getAccountid()),
				String.valueOf(getChild(groupPosition, childPosition).getCoursewareId()),errorCode);
		dao.updataDoneSize(String.valueOf(getChild(groupPosition, childPosition).getAccountid()), 
				String.valueOf(getChild(groupPosition, childPosition).getCoursewareId()), 0);
		getChild(groupPosition, childPosition).setDownloadStatu(3);
		getChild(groupPosition, childPosition).setErrorCode(errorCode);
		notifyDataSetChanged();
	}
	
	/**
	 * 激活课程
	 * @param groupPosition
	 * @param childPosition
	 */
	private void readyPlay(final int groupPosition, final int childPosition) {
		// A free course, or a negative authorization count meaning unlimited, skips the server
		// check and posts 121 at once. Every other case checks on a pool thread.
		if (getGroup(groupPosition).isFree() || getChild(groupPosition, childPosition).getAuthorizeNumber() < 0) {
			Message message = Message.obtain();
			message.what = 121;
			message.obj = getChild(groupPosition, childPosition);
			handler.sendMessage(message);
		} else {
			ThreadManager.getInstance().createLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					AppLog.d(TAG, "courseType = " + courseType);
					claspAuthorized(groupPosition, childPosition, courseType);
				}
			});
		}
	}
	
	/**
	 * 激活课程
	 * @param groupPosition
	 * @param childPosition
	 * @param type
	 */
	public void claspAuthorized(int groupPosition, int childPosition, String type) {
		// Runs on a pool thread. The request carries the courseware id, course id, course type and
		// src=android on top of the UrlHelper.statistic base URL.
		String courseStatisticsURL = new StringBuilder(String.valueOf(UrlHelper.statistic)).
				append("&id=").append(getChild(groupPosition, childPosition).getCoursewareId())
				.append("&courseId=").append(getChild(groupPosition, childPosition).getCourseId())
				.append("&type=").append(type)
				.append("&src=android").toString();

		String json = null;
		Message msg = null;
		try {
			json = HttpHelper.doCookiePost(appContext, courseStatisticsURL, null);
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				String message = jsonObject.getString("message");
				boolean success = jsonObject.getBoolean("success");
				msg = Message.obtain();
				// Either the literal message "success" or a true success flag counts as approval.
				// A missing message or success field throws, and that exception is reported as
				// 118.
				if (message.equals("success") || success) {
					
					// When showPlayLogo is absent or null, the logo fields keep their previous
					// values. A true flag without a path turns the logo off, and the location
					// defaults to 1.
					if (!jsonObject.isNull("showPlayLogo")) {
						showOrgLogo = jsonObject.getBoolean("showPlayLogo");
						if (showOrgLogo && !jsonObject.isNull("playLogoPath")) {
							orgLogoUrl = jsonObject.optString("playLogoPath", "");
							orgLogoLocation = jsonObject.optInt("playLogoLocation", 1);
						} else {
							showOrgLogo = false;
						}
					}
					
					if (!jsonObject.isNull("showMarquee")) {
						showMarquee = jsonObject.getBoolean("showMarquee");
						// Font size and colour are required when the marquee is shown. A missing
						// key throws, and the exception ends as code 118.
						if (showMarquee) {
							marqueeFontSize = jsonObject.getInt("marqueeFontSize");
							marqueeColor = jsonObject.getString("marqueeColor");
						}
					}
					
					// optString returns an empty string when uuid is absent, and playVideoVitamio
					// treats that the same as no uuid.
					Uuid = jsonObject.optString("uuid");
					// Runs synchronously on this same thread, so the count it saves is stored
					// before the play message is posted.
					updateAuthority(groupPosition, childPosition);
					msg.what = 121;
					msg.obj = getChild(groupPosition, childPosition);
				} else {
					msg.what = 119;
					// The expiry message from the server is replaced by a repurchase prompt. A
					// local count of 0 gets an exhaustion prompt; any other refusal shows the
					// server's own message.
					if (message.equals("已过课程有效期！")) {
						//课程观看期限已过
						msg.obj = "该课程观看期限已过,请重新购买";
					} else if (getChild(groupPosition, childPosition).getAuthorizeNumber() == 0) {
						msg.obj = "此课程授权数已用完,请重新购买";
					} else {
						msg.obj = message;
					}
				}
				handler.sendMessage(msg);
			} else {
				Message msg1 = new Message();
				msg1.what = 118;
				handler.sendMessage(msg1);
			}
		} catch (Exception e) {
			msg = new Message();
			msg.what = 118;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 更新课程授权数本地及服务端
	 * @param groupPosition
	 * @param childPosition
	 */
	private void updateAuthority(int groupPosition, int childPosition) {
		// Sends the buildJson output appended as is to the deduct URL. The first entry of
		// deductOperList.list supplies the new timesLeft, which is stored on the item and in the
		// DB; an empty courseContentId falls back to the courseware id. A JSONException is
		// swallowed, so playback still goes ahead.
		try {
			//更新授权数
			String json = buildJson(getChild(groupPosition, childPosition));
			String updateURL = new StringBuilder(String.valueOf(UrlHelper.batchDeductCourseAuthorityURL))
					.append("&authoritiesToDeduct=").append(json).toString();
			String info = HttpHelper.doCookiePost(appContext, updateURL, null);
			AppLog.d(TAG, "info = " + info);
			JSONObject object = new JSONObject(info);
			JSONArray jsonArray = object.getJSONObject("deductOperList").getJSONArray("list");
			
			if (jsonArray.length() > 0) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
				String courseContentId = jsonObject2.getString("courseContentId");
				int timesLeft = jsonObject2.getInt("timesLeft");
				if (StringUtils.isEmpty(courseContentId)) {
					courseContentId = String.valueOf(getChild(groupPosition, childPosition).getCoursewareId());
				}
				getChild(groupPosition, childPosition).setAuthorizeNumber(timesLeft);
				dao.updataTimesLeft(String.valueOf(getChild(groupPosition, childPosition).getAccountid()),
						courseContentId, timesLeft);
				// Posts to the main thread, because this runs on the pool thread that called
				// claspAuthorized.
				handler.sendEmptyMessage(123);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  拼接扣除授权数的请求参数
	 * @param downloadItem
	 * @return
	 * @throws JSONException
	 */
	public String buildJson(DownloadItem downloadItem) throws JSONException {
		// Builds a single-entry array. For course type "sc" the course id goes in as
		// courseSnapshotId with isSnapshot true; otherwise it goes in as courseId. Both forms send
		// timesToDeduct 0, giving for example
		// [{"isSnapshot":false,"courseId":12,"courseContentId":34,"timesToDeduct":0}].
		JSONArray json = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		if (courseType.equals("sc")) { 
			jsonObj.put("isSnapshot", true);
			jsonObj.put("courseSnapshotId",downloadItem.getCourseId());
			jsonObj.put("courseContentId", downloadItem.getCoursewareId());
			jsonObj.put("timesToDeduct", 0);
		} else {
			jsonObj.put("isSnapshot", false);
			jsonObj.put("courseId",downloadItem.getCourseId());
			jsonObj.put("courseContentId", downloadItem.getCoursewareId());
			jsonObj.put("timesToDeduct",  0);
		}
		json.put(jsonObj);
		return json.toString();
	}

	private void playVideoVitamio(final DownloadItem downloadItem) {
		// Runs on the main thread through message 121. Type 1 is decoded as a PDF on a pool
		// thread; every other type opens PlayerActivity.
		final int contentType = downloadItem.getCoursewareType();
		final String Path = downloadItem.getFilePath();
		if (contentType != 1 ) {
			Intent intent = new Intent(mContext, PlayerActivity.class);
			// The player receives a one-item playlist starting at index 0, plus the logo and
			// marquee settings from the last authorization.
			ArrayList<String> playlist =  new ArrayList<String>();
			playlist.add(Path);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			intent.putExtra("video_title", downloadItem.getCoursewareTitle());
			intent.putExtra("orgLogoUrl", orgLogoUrl);
			intent.putExtra("showOrgLogo", showOrgLogo);
			intent.putExtra("orgLogoLocation", orgLogoLocation);
			intent.putExtra("marqueeFontSize", marqueeFontSize);
			intent.putExtra("marqueeColor", marqueeColor);
			intent.putExtra("showMarquee", showMarquee);
			SyncCourceProgress courceProgress = new SyncCourceProgress();
			
			// An empty courseType falls back to "nc" for the progress record.
			if (!TextUtils.isEmpty(courseType)) {
				courceProgress.setId(downloadItem.getCoursewareId());
				courceProgress.setIsPdf("false");
				courceProgress.setType(courseType);
			} else {
				courceProgress.setId(downloadItem.getCoursewareId());
				courceProgress.setIsPdf("false");
				courceProgress.setType("nc");
			}
			
			// The uuid is the string "null" when the count is exactly -1 or when no uuid was
			// received; otherwise it is the uuid from the last successful authorization.
			if (downloadItem.getAuthorizeNumber() == -1) {
				courceProgress.setUuid("null");
			} else if (!StringUtils.isEmpty(Uuid)) {
				courceProgress.setUuid(Uuid);
			} else {
				courceProgress.setUuid("null");
			}
			intent.putExtra("aynccourceprogress", courceProgress);
			mContext.startActivity(intent);
			// Closes the loading dialog that checkFileCondition opened once the player has been
			// started.
			DialogUtils.dismissLoading();
		} else {
			ThreadManager.getInstance().createLongPool().execute(new Runnable() {

                @Override
                public void run() {
                	try {
                		// Any exception from decoding or opening the PDF is turned into message
                		// 122, which closes the loading dialog and asks for a PDF reader.
                		PdfUtils.pdfDecode(mContext, Path, downloadItem, dao);
                	} catch (Exception e) {
                		handler.sendEmptyMessage(122);
                	}
                }
            });
		} 
	}
}
