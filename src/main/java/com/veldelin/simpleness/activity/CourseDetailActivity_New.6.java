package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.adapter.CourseDownloadAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseUrl;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PageReader;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener,
                                                                      View.OnClickListener,
                                                                      CompoundButton.OnCheckedChangeListener,
                                                                      AbsListView.OnScrollListener,
                                                                      View.OnTouchListener,
                                                                      DownloadConstant {

    public static HashMap<String, String> map;
    public static final String ExercisesName = null;
    private String courseId;
    private AppContext appContext;
    public CourseInfo courseInfo;
    private String payTitle;
    private CourseDownloadAdapter courseDownloadAdapter;
    ASCDialog m_ASCDialog;
    TextView m_dialog_msg_id;
    private Button m_dialog_ok_btn_id;
    private Button m_dialog_cancel_btn_id;
    CourseUrl m_courseurl;
    String[] url3 = null;
    private String snapshotId;
    private String coursewareId;
    private DatabaseUtil databaseUtil;
    private ListView listView_layout_content_courseDetailActivity;
    private ListView listView2_layout_content_courseDetailActivity;
    private LinkedList<Integer> timeList;
    private LinkedList<Map<Integer, Integer>> allTimeAndId;
    private LinkedList<CourseContent> courseContentLists;
    private ArrayList<CourseContent> courseDownloadList;
    private PopupWindow popupWindow;
    private int accountid;
    private DownloadDao downloadDao;
    private ArrayList<Boolean> courseDownloadStatus;
    private ArrayList<Boolean> courseDownloadCheckStatus;
    private CheckBox ck_checkall;
    private CoursewareAdapter treeAdapter;
    private final Handler handler;

    /*
     * 根据课程ID获取课程的测试时间
     */
    protected void getTime(final String id, final String type) {
        // Every path ends with message 18: offline, no "list" array, a parse or network failure,
        // or success. The handler can treat 18 as "time lookup finished" whatever the outcome.
        if (UIUtils.isNetworkAvailable()) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // id and type are appended as they are, without URL encoding.
                    String timeUrl = UrlHelper.getTestDuringCourseUrl + "&id=" + id + "&type="
                            + type;
                    try {
                        String jsonString = HttpHelper.doCookieGet(appContext, timeUrl);
                        System.out.println("jsonString" + jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject result = jsonObject.optJSONObject("result");
                        // If "result" is missing, result is null. The NullPointerException lands
                        // in the catch block, which still sends 18.
                        JSONArray jsonArray = result.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                if (obj != null) {
                                    // Each entry is a one-key map from timeSlot to id. timeList
                                    // and allTimeAndId are appended to together, so index i refers
                                    // to the same item in both. Existing entries are not cleared
                                    // first.
                                    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                                    map.put(obj.optInt("timeSlot"), obj.optInt("id"));
                                    timeList.add(obj.optInt("timeSlot"));
                                    allTimeAndId.add(map);
                                }
                            }
                            handler.sendEmptyMessage(18);
                        } else {
                            handler.sendEmptyMessage(18);
                        }
                        System.out.println("jsonString" + allTimeAndId.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(18);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(18);
        }

    }

    /**
     * 自定义下载弹框
     */
    public void showdownloadpopupwindow(View parent) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.downloadpopwindow, null);
        // 全部选中 按钮
        ck_checkall = (CheckBox) view.findViewById(R.id.ck_checkall);
        ck_checkall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all only touches unlocked rows. Locked rows keep whatever checked value
                // they already have.
                for (int i = 0; i < courseDownloadCheckStatus.size(); i++) {
                    if (!courseDownloadStatus.get(i)) {
                        courseDownloadCheckStatus.set(i, ck_checkall.isChecked());
                    }
                }
                courseDownloadAdapter.notifyDataSetChanged();
            }
        });
        // The popup is built before the early returns. On those returns it is never handed to the
        // handler through message 200.
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        courseware_click();
        // A threewin type only counts as set when it is not null, not empty and not the literal
        // text "null". In that case message 201 is sent and the download list is never built.
        if (courseInfo.getThreewinType() != null && !courseInfo.getThreewinType().equals("")
                && !courseInfo.getThreewinType().equals("null")) {
            Message message = new Message();
            message.what = 201;
            handler.sendMessage(message);
            return;
        }

        // A user who is not logged in, or a course that cannot be read, leaves without sending
        // message 200.
        if (!appContext.isLogin() || !courseInfo.getCanRead()) {
            return;
        }

        ListView listView = (ListView) view.findViewById(R.id.courselist);
        courseDownloadList = new ArrayList<CourseContent>();
        for (CourseContent courseContent : courseContentLists) {
            // Only lesson types 1, 2 and 3 that are not "swf" content can be downloaded.
            if (courseContent.getLessonType() == 1 || courseContent.getLessonType() == 2
                    || courseContent.getLessonType() == 3) {
                if (!courseContent.getContentType().equals("swf")) {
                    courseDownloadList.add(courseContent);
                }
            }
        }

        // When snapshotId is empty, courseId is the key used to look up saved downloads.
        ArrayList<Integer> courseDownLoadLists = downloadDao.getCoursewareIdIncourseId(accountid
                + "", snapshotId.equals("") ? courseId : snapshotId);

        // courseDownloadStatus[i] set to true means row i is locked: either already downloaded or
        // has zero times left.
        courseDownloadStatus = new ArrayList<Boolean>();
        for (int i = 0; i < courseDownloadList.size(); i++) {
            boolean bool = false;
            for (int j = 0; j < courseDownLoadLists.size(); j++) {
                if (courseDownloadList.get(i).getId() == courseDownLoadLists.get(j)) {
                    bool = true;
                }
            }
            // A courseware with no downloads left is locked even if it was never downloaded.
            if(courseDownloadList.get(i).getTimesLeft() == 0) bool = true;
            // 已下载或剩余次数为0的课件不可选
            courseDownloadStatus.add(bool);

        }

        // The checked flags run parallel to courseDownloadList and courseDownloadStatus, with the
        // same size and order. All rows start unchecked.
        courseDownloadCheckStatus = new ArrayList<Boolean>();
        for (int i = 0; i < courseDownloadList.size(); i++) {
            courseDownloadCheckStatus.add(false);
        }

        courseDownloadAdapter = new CourseDownloadAdapter(CourseDetailActivity_New.this,
                                                          courseDownloadList,
                                                          courseDownloadCheckStatus,
                                                          courseDownloadStatus);
        listView.setAdapter(courseDownloadAdapter);

        // 条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on locked rows are ignored.
                if (!courseDownloadStatus.get(position)) {
                    courseDownloadCheckStatus.set(position,
                                                  !courseDownloadCheckStatus.get(position));
                    courseDownloadAdapter.notifyDataSetChanged();

                    // 如果全部选中，则ck_checkall选中
                    boolean status_ck_checkall = true;
                    for (int i = 0; i < courseDownloadCheckStatus.size(); i++) {
                        if (!courseDownloadCheckStatus.get(i) && !courseDownloadStatus.get(i)) {
                            status_ck_checkall = false;
                        }
                    }
                    ck_checkall.setChecked(status_ck_checkall);
                }
            }

        });

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);

    }

    /**
     * 获取课程下载链接
     */
    public void getdownloadurl(String id, String courseId, String type) {

        // Two blocking requests run on the calling thread. The first returns a "path". The second
        // uses that path to produce the download URLs in url3. An empty reply or any exception
        // sends 110 and leaves url3 as it was.
        String url = UrlHelper.videoUrlForOfflineDownload + "&id=" + id + "&courseId=" + courseId
                + "&type=" + type + "&isOutSide=false";
        PageReader reader = new PageReader();
        try {
            String json = HttpHelper.doCookiePost(appContext, url, null);
            if (json == null || "".equals(json)) {
                Message msg = new Message();
                msg.what = 110;
                handler.sendMessage(msg);
                return;
            }
            m_courseurl = new CourseUrl();
            JSONObject jsonObj = new JSONObject(json);
            m_courseurl.setPath(jsonObj.getString("path"));
            // This second request passes the id argument as courseId, not the courseId argument.
            String url1 = UrlHelper.videoUrl + "&id=" + m_courseurl.getPath() + "&courseId="
                    + id + "&src=android" + "&type=" + type + "&isOutSide=false";

            url3 = reader.getdownloadurls(url1);

        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 110;
            handler.sendMessage(msg);
        }

    }

    /**
     * 删除收藏的课程
     */
    public String delectcourseFavorite(String id) {

        // This is a blocking request on the calling thread. It returns the body with the line
        // breaks dropped, or "" after a failure, in which case message 124 is also sent.
        String delecturl = UrlHelper.deleteCollectUrl + "&id=" + id;
        String info = "";
        try {
            URL urLs = new URL(delecturl);
            HttpURLConnection con = (HttpURLConnection) urLs.openConnection();
            // Only a read timeout is set. The connect timeout stays at the platform default.
            con.setReadTimeout(20000);// 设置超时的时间
            con.setRequestProperty("Cookie", AppContext.Cookie);
            con.setRequestProperty("User-Agent", "ableskyapp");
            InputStreamReader inStream = new InputStreamReader(con.getInputStream(), "UTF-8");
            BufferedReader buffer = new BufferedReader(inStream);

            String inputline = null;
            while ((inputline = buffer.readLine()) != null) {
                info += inputline;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            m.what = 124;
            handler.sendMessage(m);
        }
        return info;
    }

    /**
     * Returns false only when a course has no content or the course is faceteach. Every other
     * path, including redirects to login or purchase, returns true.
     */
    private boolean clickPlayBtn() {
        if (treeAdapter != null) {
            // 刷新treeAdapter
            treeAdapter.notifyDataSetChanged();
        }

        if (!appContext.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_id", "login_id");
            startActivityForResult(intent, 0);
        } else {
            // A paid course that cannot be read yet goes to the order flow instead of playback.
            if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                payTitle = "确认订单";
                buyCourse();
            } else {

                if (courseInfo.getCourseType().equals("course")) {

                    if (courseInfo.getCourseContentLists() == null
                            || courseInfo.getCourseContentLists().size() == 0) {
                        Toast.makeText(this, "暂时还没有课程资料哦。", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Entries with lesson type -1 are skipped, so playback starts at the first
                    // real lesson.
                    LinkedList<CourseContent> firstPlay = new LinkedList<>();
                    for (CourseContent courseContent : courseInfo.getCourseContentLists()) {
                        if (courseContent.getLessonType() != -1) {
                            firstPlay.add(courseContent);
                        }
                    }
                    if (firstPlay == null || firstPlay.size() == 0) {
                        return true;
                    }
                    // 储存线上播放和线下播放需要CoursewareId
                    coursewareId = Integer.toString(firstPlay.get(0).getId());
                    // 判断播放类型
                    if (firstPlay.get(0).getLessonType() == 1
                            || firstPlay.get(0).getLessonType() == 2
                            || firstPlay.get(0).getLessonType() == 3) {
                        if (!UIUtils.isNetworkAvailable()) {
                            Toast.makeText(CourseDetailActivity_New.this,
                                           "网络异常，请检查网络设置",
                                           Toast.LENGTH_LONG).show();
                            return true;
                        }
                        courseware_click();
                        // 读取数据库；如果为手机网络，且视频未下载，弹出提示框
                        if (downloadDao.getDownLoadItem(accountid + "", coursewareId + "", "4") == null
                                && UIUtils.getNetState() == 1) {
                            final DialogUtils dialogUtils = new DialogUtils(
                                                                            CourseDetailActivity_New.this,
                                                                            R.style.dialog_user);
                            dialogUtils.setDialog_ok("确定");
                            dialogUtils.setDialog_cancel("取消");
                            dialogUtils.setDialog_text(getResources().getString(R.string.network_mobile_tips));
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
                                    // firstPlay is captured by the listener, so it must stay
                                    // effectively final.
                                    getCourseUrl(0, firstPlay);
                                }
                            });
                            dialogUtils.show();

                        } else {
                            // 否则直接进入视频
                            getCourseUrl(0, firstPlay);
                        }

                    } else if ((firstPlay.get(0).getLessonType() == 7 && firstPlay.get(0)
                            .getFalg().equals("true"))
                            || (firstPlay.get(0).getLessonType() == 8 && firstPlay.get(0).getFalg()
                                    .equals("true"))) {

                        // 判断是否有试卷可以进
                        int c;
                        // If the first content entry has type -1, the exercise row is the second
                        // one. c is used both as a list index and as a child index of the visible
                        // rows.
                        if (courseContentLists.get(0).getLessonType() == -1) {
                            c = 1;
                        } else {
                            c = 0;
                        }

                        // getChildAt counts only rows currently on screen, so this assumes row c
                        // is visible. Otherwise m_v is null.
                        View m_v = listView_layout_content_courseDetailActivity.getChildAt(c);
                        final TextView tv = (TextView)m_v.findViewById(R.id.course_details_button);
                        if (UIUtils.isNetworkAvailable()) {

                            if (!appContext.isLogin()) {
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.putExtra("login_id", "login_id");
                                startActivityForResult(intent, 0);
                                DialogUtils.dismissLoading();
                                return true;
                            } else {
                                if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                                    payTitle = "确认订单";
                                    buyCourse();
                                    return true;
                                }
                                if ((firstPlay.get(0).getLessonType() == 7 && firstPlay.get(0)
                                                                                   .getFalg()
                                                                                   .equals("true"))
                                     || (firstPlay.get(0).getLessonType() == 8 && firstPlay.get(0)
                                                                                           .getFalg()
                                                                                           .equals("true"))) {
                                    // 得到PaperId
                                    String Paperid = courseContentLists.get(c).getExercisesName().getPaperid();
                                    // 开始练习
                                    DialogUtils.loading(this);

                                    final ExercisesName newPaper = databaseUtil.selectPaperId(Paperid);
                                    // Creates exercise records "<paperid>_1", "<paperid>_2" and
                                    // "<paperid>_3"; the loop stops once i reaches 4.
                                    int i = 1;
                                    for (;; i++) {
                                        if (i >= 4)
                                            break;
                                        databaseUtil.createExercise(newPaper.getPaperid() + "_"
                                                + i);
                                    }
                                    if (!appContext.isLogin()) {
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        intent.putExtra("login_id", "login_id");
                                        startActivityForResult(intent, 0);
                                        DialogUtils.dismissLoading();
                                    } else {
                                        // The button's label decides the action. "Start" and
                                        // "continue" both call Analytical. "Redo" asks for
                                        // confirmation first, because its records are cleared. Any
                                        // other label does nothing.
                                        if (tv.getText().toString().equals("开始练习")) {
                                            Analytical(newPaper);
                                        } else if (tv.getText().toString().equals("继续练习")) {
                                            Analytical(newPaper);

                                            // 判断重新练习
                                        } else if (tv.getText().toString().equals("重新练习")) {
                                            final ASCDialog m_ASCDialog = new ASCDialog(this, R.style.dialog,
                                                                        R.layout.dialog_simple_content);
                                            Button m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
                                            Button m_dialog_cancel_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
                                            TextView m_dialog_msg_id = (TextView)m_ASCDialog.findViewById(R.id.dialog_msg_id);
                                            m_dialog_ok_btn_id.setText("确定");
                                            m_dialog_cancel_btn_id.setText("取消");
                                            m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
                                            m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    AppLog.d("CourseDetailActivity_New_Exercise",
                                                             "clickPlayBtn()");
                                                    // c is assigned exactly once on each branch, so this
                                                    // listener can capture it.
                                                    againAnalytical(courseContentLists.get(c).getExercisesName());
                                                    m_ASCDialog.dismiss();
                                                }
                                            });
                                            m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    m_ASCDialog.dismiss();
                                                    // The loading shown before the exercise setup is
                                                    // closed on cancel. On confirm, closing it is left
                                                    // to againAnalytical.
                                                    DialogUtils.dismissLoading();
                                                }
                                            });
                                            m_ASCDialog.show("提示");
                                        }
                                    }
                                }
                            }

                        } else {

                            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();

                        }

                    } else {

                        Toast.makeText(appContext, "由于该课时类型特殊，请使用电脑登录网校学习！",
                                       Toast.LENGTH_LONG).show();

                    }

                } else if (courseInfo.getCourseType().equals("package")
                        || courseInfo.getCourseType().equals("presell_package")) {
                    if (!UIUtils.isNetworkAvailable()) {
                        Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG)
                             .show();
                    } else {
                        // An empty child list means there is nothing to play in the package.
                        if (listView2_layout_content_courseDetailActivity.getCount() == 0) {
                            Toast.makeText(this, "暂时还没有课程资料哦。", Toast.LENGTH_LONG).show();
                        } else {
                            if (!appContext.isLogin()) {
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.putExtra("login_id", "login_id");
                                startActivityForResult(intent, 0);
                                DialogUtils.dismissLoading();
                            } else {
                                if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                                    payTitle = "确认订单";
                                    buyCourse();
                                } else {
                                    // A package opens this same activity for its first child
                                    // course. Only index 0 is used.
                                    Intent playIntent = new Intent(this,
                                            CourseDetailActivity_New.class);
                                    playIntent.putExtra("course_id",
                                                        ((ChildrenCourse) courseInfo.getChildrenCourseLists()
                                                                  .get(0))
                                                                  .getId());
                                    startActivity(playIntent);
                                }
                            }
                        }
                    }
                } else if (courseInfo.getCourseType().equals("faceteach")) {
                    Toast.makeText(this, "面授班不支持在线播放。", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;

    }

}
