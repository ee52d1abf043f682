package com.veldelin.simpleness.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import org.json.JSONObject;

import threeshare.ThreeShare;

/**
 * 课程详情
 */
public class CourseDetailActivity_New extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AbsListView.OnScrollListener, View.OnTouchListener, DownloadConstant {
    public static ArrayList<HashMap<String, String>> list;
    public static final String ExercisesName = null;
    private ExpandableListView activity_course_detail_assess_layout_lv;
    private EditText et_assess;
    private TextView send;
    private final LinkedList<FirstLayerComment> allList = new LinkedList<FirstLayerComment>();
    private int position_assess;
    private View moreView;
    private boolean expandableListViewIsBottom;
    private boolean isLoading = false;// 是否正在加载评论
    private boolean isLoadOver;// 用来标记评论是否加载完毕
    private String courseId;
    private int loadStart = 0;
    private AppContext appContext;
    public CourseInfo courseInfo;
    private DatabaseUtil databaseUtil;
    private PracticeAdapter testAdapter;
    private LinkedList<CourseContent> courseContentLists;// 课件成员
    private LinkedList<CourseContent> courseContentLists2;// 测试成员
    private CoursewareAdapter treeAdapter;
    private final Handler handler;

    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    class CommentAdapter_CourseDetail extends BaseExpandableListAdapter {
        Context context;
        LinkedList<FirstLayerComment> list;
        com.nostra13.universalimageloader.core.DisplayImageOptions options;
        ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
                .getInstance();

        public CommentAdapter_CourseDetail(Context context,
                LinkedList<FirstLayerComment> list) {
            this.context = context;
            this.list = list;
            // The same placeholder image is used while loading, for an empty URL and on failure.
            // RGB_565 halves the memory per pixel compared with ARGB_8888 for these avatars.
            options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.tab_myself)
                    .showImageForEmptyUri(R.drawable.tab_myself)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnFail(R.drawable.tab_myself)
                    .displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .build();
            // init is called each time an adapter is built. The loader is a shared singleton, so
            // this relies on repeat init calls on it being tolerated.
            imageLoader
                    .init(ImageLoaderConfiguration.createDefault(this.context));
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every first-layer comment must return a non-null reply list, or counting children
            // throws.
            return list.get(groupPosition).getSecondLayerComments().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Positions are returned as group and child objects and as ids, so ids change whenever
            // items are removed. hasStableIds returning false matches that.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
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
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ParentViewHolder parentViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_parent_coursedetail, parent,
                        false);
                parentViewHolder = new ParentViewHolder();
                parentViewHolder.imageView_userPhoto = (ImageView) convertView
                        .findViewById(R.id.imageView_userPhoto);
                parentViewHolder.username = (TextView) convertView
                        .findViewById(R.id.username);
                parentViewHolder.shanchu = (TextView) convertView
                        .findViewById(R.id.shanchu);
                parentViewHolder.huifu = (TextView) convertView
                        .findViewById(R.id.huifu);
                parentViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                parentViewHolder.time = (TextView) convertView
                        .findViewById(R.id.time);

                convertView.setTag(parentViewHolder);
            } else {
                parentViewHolder = (ParentViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(
                    list.get(groupPosition).getPhotoUrl(),
                    parentViewHolder.imageView_userPhoto, options);
            parentViewHolder.username.setText(list.get(groupPosition)
                    .getOnlineQAUserScreenName());
            parentViewHolder.content.setText(list.get(groupPosition).getContent());
            parentViewHolder.time.setText(list.get(groupPosition).getPostTime());

            // Both branches set visibility because row views are recycled. Dropping the else would
            // leave a reused row showing another comment's button.
            if (list.get(groupPosition).isCanResponse()) {
                parentViewHolder.huifu.setVisibility(View.VISIBLE);
                parentViewHolder.huifu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                send.setText("回复");// 更换文本
                                et_assess.requestFocus();
                                UIUtils.popSoftInput(
                                        CourseDetailActivity_New.this,
                                        et_assess);
                                // The group index is remembered so the next send targets this
                                // comment. The button text also changes to show reply mode.
                                position_assess = groupPosition;
                            }
                        });
            } else {
                parentViewHolder.huifu.setVisibility(View.INVISIBLE);
            }
            if (list.get(groupPosition).isCanDelete()) {
                parentViewHolder.shanchu.setVisibility(View.VISIBLE);
                parentViewHolder.shanchu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog(groupPosition, 0, 1);
                            }
                        });
            } else {
                parentViewHolder.shanchu.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Child rows reuse the parent holder type because both layouts expose the same view
            // ids.
            ParentViewHolder parentViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_child_coursedetail, parent,
                        false);
                parentViewHolder = new ParentViewHolder();
                parentViewHolder.imageView_userPhoto = (ImageView) convertView
                        .findViewById(R.id.imageView_userPhoto);
                parentViewHolder.username = (TextView) convertView
                        .findViewById(R.id.username);
                parentViewHolder.shanchu = (TextView) convertView
                        .findViewById(R.id.shanchu);
                parentViewHolder.huifu = (TextView) convertView
                        .findViewById(R.id.huifu);
                parentViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                parentViewHolder.time = (TextView) convertView
                        .findViewById(R.id.time);

                convertView.setTag(parentViewHolder);
            } else {
                parentViewHolder = (ParentViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getPhotoUrl(),
                    parentViewHolder.imageView_userPhoto, options);
            parentViewHolder.username.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition)
                    .getScreenName());
            parentViewHolder.content.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getContent());
            parentViewHolder.time.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getPostTime());

            if (list.get(groupPosition).getSecondLayerComments()
                    .get(childPosition).isCanDelete()) {
                parentViewHolder.shanchu.setVisibility(View.VISIBLE);
                parentViewHolder.shanchu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog(groupPosition, childPosition, 2);
                            }
                        });
            } else {
                parentViewHolder.shanchu.setVisibility(View.INVISIBLE);
            }
            // Replies cannot themselves be replied to, so the reply button is always hidden on
            // child rows.
            parentViewHolder.huifu.setVisibility(View.INVISIBLE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    class ParentViewHolder {
        TextView username;
        TextView shanchu;
        TextView huifu;
        TextView content;
        TextView time;
        ImageView imageView_userPhoto;
    }

    // 删除问题、回复对话框
    private void showDeleteDialog(final int groupPosition,
            final int childPosition, final int type) {
        String url;
        if (type == 1) {
            // Type 1 deletes a top-level comment using its item id. Any other type deletes a
            // reply, which needs both the reply id and its parent's item id.
            url = UrlHelper.deleteQuestionUrl + "&courseId=" + courseId
                    + "&questionId="
                    + allList.get(groupPosition).getItemId();
        } else {
            url = UrlHelper.deleteReplyUrl
                    + "&answerId="
                    + allList.get(groupPosition).getSecondLayerComments()
                            .get(childPosition).getId() + "&questionId="
                    + allList.get(groupPosition).getItemId();
        }
        // A final copy of the URL is needed because the anonymous Runnable below can only capture
        // effectively final locals.
        final String requestUrl = url;
        final DialogUtils dialogUtils = new DialogUtils(this,
                R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.setDialog_cancel("取消");
        if (type == 1) {
            dialogUtils.setDialog_text("是否删除该评论？");
        } else {
            dialogUtils.setDialog_text("是否删除该回复？");
        }
        dialogUtils.setOnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.setOnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                // The deletion request runs off the UI thread. All view updates go back through
                // the handler messages.
                ThreadPoolUtil.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject homeworkJson = new JSONObject(HttpHelper
                                    .doCookieGet(appContext, requestUrl));
                            boolean success = homeworkJson.getBoolean("success");
                            if (success) {
                                if (type == 1) {
                                    // Deleting a top-level comment shifts every later comment on
                                    // the server back by one, so the paging offset drops by one as
                                    // well. Without this, the next page request would skip one
                                    // comment.
                                    loadStart = loadStart - 1;
                                    // Removing by position assumes the list has not been reordered
                                    // or trimmed since the dialog opened. The index was captured
                                    // when the row was drawn.
                                    allList.remove(groupPosition);
                                    if (allList.size() == 0) {
                                        handler.sendEmptyMessage(335);// 评论全部删除空界面提示
                                    }
                                } else {
                                    // Replies are removed from the parent's own nested list, so
                                    // the adapter's child count for this group shrinks by one on
                                    // the next refresh.
                                    allList.get(groupPosition)
                                            .getSecondLayerComments()
                                            .remove(childPosition);
                                }
                                // 刷新界面
                                handler.sendEmptyMessage(555);
                            } else {
                                String message = homeworkJson
                                        .getString("message");
                                // Server-side failures pass the server's own message text to the
                                // handler under code 556. Network or parse failures below reuse
                                // 556 with a fixed retry text, so both paths share one display
                                // route.
                                Message msg = Message.obtain();
                                msg.what = 556;
                                msg.obj = message;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 556;
                            msg.obj = "删除失败，请重试";
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
        dialogUtils.show();
    }

    /**
     * 获取试卷
     */
    private void getExercise(boolean isResume) {
        // Exercise records are built only for courses of type "course". Other types skip straight
        // to the refresh step.
        if (courseInfo.getCourseType().equals("course")) {
            for (int i = 0; i < courseContentLists.size(); i++) {
                // Only lesson types 7 and 8 get an exercise record. Every other entry gets an
                // empty ExercisesName, so later code can read the field without a null check.
                if (courseContentLists.get(i).getLessonType() == 7
                        || courseContentLists.get(i).getLessonType() == 8) {
                    try {
                        ExercisesName exercisesName = new ExercisesName();
                        exercisesName.setVideoid(courseId);
                        exercisesName.setSnapshot_id("");
                        exercisesName.setOrgid("");
                        exercisesName.setItemid(Integer
                                .toString(courseContentLists.get(i).getId()));
                        exercisesName
                                .setPaperid(courseContentLists.get(i).getPaperId());
                        exercisesName.setPapername(courseContentLists.get(i).getPaperName());
                        exercisesName.setReadcount("2");
                        // The insert result decides the source. On success the new record is
                        // attached. Otherwise the stored record for the same paper id is loaded
                        // from the database instead.
                        boolean issuccess = databaseUtil
                                .Exercises(exercisesName);
                        if (issuccess) {// 提交试卷名单成功
                            courseContentLists.get(i).setExercisesName(
                                    exercisesName);
                        } else {
                            courseContentLists
                                    .get(i)
                                    .setExercisesName(
                                            databaseUtil
                                                    .selectPapers(courseContentLists
                                                            .get(i).getPaperId()));
                        }
                    } catch (Exception e) {
                        ExercisesName exercisesName1 = new ExercisesName();
                        courseContentLists.get(i).setExercisesName(
                                exercisesName1);
                    }
                } else {
                    ExercisesName exercisesName1 = new ExercisesName();
                    courseContentLists.get(i).setExercisesName(exercisesName1);
                }

            }
            // The test list is processed with the same rules as the courseware list above.
            for (int i = 0; i < courseContentLists2.size(); i++) {
                if (courseContentLists2.get(i).getLessonType() == 7
                        || courseContentLists2.get(i).getLessonType() == 8) {
                    try {
                        ExercisesName exercisesName = new ExercisesName();
                        exercisesName.setVideoid(courseId);
                        exercisesName.setSnapshot_id("");
                        exercisesName.setOrgid("");
                        exercisesName.setItemid(Integer
                                .toString(courseContentLists2.get(i).getId()));
                        exercisesName
                                .setPaperid(courseContentLists2.get(i).getPaperId());
                        exercisesName.setPapername(courseContentLists2.get(i).getPaperName());
                        exercisesName.setReadcount("2");
                        boolean issuccess = databaseUtil
                                .Exercises(exercisesName);
                        if (issuccess) {// 提交试卷名单成功
                            courseContentLists2.get(i).setExercisesName(
                                    exercisesName);
                        } else {
                            courseContentLists2
                                    .get(i)
                                    .setExercisesName(
                                            databaseUtil
                                                    .selectPapers(courseContentLists2
                                                            .get(i).getPaperId()));
                        }
                    } catch (Exception e) {
                        ExercisesName exercisesName1 = new ExercisesName();
                        courseContentLists2.get(i).setExercisesName(
                                exercisesName1);
                    }
                } else {
                    ExercisesName exercisesName1 = new ExercisesName();
                    courseContentLists2.get(i).setExercisesName(exercisesName1);
                }

            }
        }
        // Adapters are refreshed only on resume. On the first load they may not exist yet, hence
        // the null checks.
        if (isResume) {
            if (testAdapter != null) {
                testAdapter.notifyDataSetChanged();
            }
            if (treeAdapter != null) {
                treeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求检查课程是否有分享内容
     */
    private void VideoConversion() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String url3 = UrlHelper.checkIfExistShareContentUrl
                            + "&courseId=" + courseId;
                    // The response is not read. Only the request is sent, and exceptions are just
                    // logged.
                    HttpHelper.doCookieGet(appContext, url3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    String url;

    /**
     * 分享功能
     */
    private void openShare() {
        String miaoshu;
        // A missing description, or the literal text "null", is replaced with blank spaces so the
        // share dialog always gets some text.
        if (courseInfo.getDescription() == null
                || courseInfo.getDescription().equals("null")) {
            miaoshu = "  ";
        } else {
            miaoshu = courseInfo.getDescription();
        }
        // The share link is the web course page for this course id, with the course title and
        // photo as the preview.
        ThreeShare.setShareContent(getApplicationContext(), mController,
                courseInfo.getCourseTitle(), miaoshu,
                UrlHelper.getWEBCourseDetailUrl + courseId,
                courseInfo.getCoursePhoto());
        ThreeShare.open(this, mController);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == R.id.activity_course_detail_assess_layout_lv) {
            // A page is fetched only when the list rests at the bottom after scrolling stops, not
            // on every scroll frame.
            if (expandableListViewIsBottom && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    ThreadPoolUtil.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is set on the worker thread, so two quick idle events can
                            // both pass the check above before either task starts.
                            isLoading = true;
                            String url = UrlHelper.getQuestionAndCourseCommentListUrl
                                    + "&organizationId="
                                    + courseInfo.getOrganizationId()
                                    + "&courseId="
                                    + courseId
                                    + "&start="
                                    + loadStart
                                    + "&limit=20";
                            try {
                                String response = HttpHelper.doCookieGet(
                                        appContext, url);
                                LinkedList<FirstLayerComment> list = JsonUtil
                                        .parserComment(response);
                                // Only a non-empty page is appended. The offset then advances by a
                                // full page of 20 whatever the page's size. For example, start=40
                                // with 20 results moves to 60, and a page of 7 still moves the
                                // offset by 20, but it also marks loading as finished.
                                if (list.size() > 0 && !allList.contains(list)) {
                                    allList.addAll(list);
                                    loadStart = loadStart + 20;
                                    // A short page (fewer than the requested limit of 20) is
                                    // treated as the last page. isLoadOver is set and message 333
                                    // is sent instead of 332.
                                    if (list.size() < 20) {
                                        isLoadOver = true;
                                        handler.sendEmptyMessage(333);
                                    } else {
                                        handler.sendEmptyMessage(332);
                                    }
                                } else {
                                    // On an empty page or an exception, isLoading is cleared here
                                    // so a later scroll can retry. After a successful page it
                                    // stays true in this method.
                                    isLoading = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isLoading = false;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.activity_course_detail_assess_layout_lv) {
            // True when the last adapter row is visible. For example, first=10 and visible=5 with
            // total=15 counts as the bottom. An empty list (0+0==0) also counts as the bottom.
            expandableListViewIsBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            if (expandableListViewIsBottom) {
                // The footer is shown whenever the bottom is reached, but it is never hidden in
                // this method.
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * 重新分析
     */
    private void againAnalytical(ExercisesName localExercise) {
        // The old paper and its answers must both be cleared before the record is rebuilt. If
        // either call fails, nothing is re-inserted and no analysis runs.
        boolean success = databaseUtil.deleteExercises(localExercise
                .getPaperid());// 删除试卷，用于重新分析
        boolean succes2 = databaseUtil.createExercisesContent(localExercise
                .getPaperid());// 删除答案,用于重新分析
        if (success && succes2) {
            // 试卷
            ExercisesName exercisesName = new ExercisesName();
            exercisesName.setVideoid("");
            exercisesName.setSnapshot_id("");
            exercisesName.setOrgid("");
            exercisesName.setItemid("");
            exercisesName.setPaperid(localExercise.getPaperid());
            exercisesName.setPapername(localExercise.getPapername());
            exercisesName.setReadcount("2");
            databaseUtil.Exercises(exercisesName);
            Analytical(exercisesName);// 分析
        }
    }

}
