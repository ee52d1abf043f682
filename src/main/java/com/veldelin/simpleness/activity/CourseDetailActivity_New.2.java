package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.Collect;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseUrl;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownFile;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PageReader;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIHelper;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class CourseDetailActivity_New extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AbsListView.OnScrollListener, View.OnTouchListener, DownloadConstant {

    private LinkedList<Integer> timeList;
    private DownloadDao downloadDao;
    private DownloadItem downloadItem;
    public CourseInfo courseInfo;
    private String orgId;
    private String itemId;
    private AppContext appContext;

    private ImageView image_course_imageView;
    private ImageView image_collect_imageView;
    private TextView text_collect_textView;
    private boolean isCollect;
    private boolean isFromCollect;
    public static String invoiceId;
    ASCDialog m_ASCDialog;
    ASCDialog_Pay m_ASCDialog_pay;
    CourseUrl m_courseurl;
    String url;
    String url2;
    private String payTitle;
    private Double balance;
    private Double orgBalance;
    private RadioButton dialog_pay_balance;
    private RadioButton dialog_pay_studyCard;
    private CheckBox checkBox_showWindow_assess;
    private EditText et_assess;
    private int checkTime = 0;
    private TextView send, nopinglun;
    private ExpandableListView activity_course_detail_assess_layout_lv;
    private Collect m_collect;
    private View moreView;
    private LinearLayout layout_content;
    private PopupWindow popupWindow;

    private LinkedList<Map<Integer, Integer>> allTimeAndId;
    private CommentAdapter_CourseDetail commentAdapter_CourseDetail;
    private final LinkedList<FirstLayerComment> allList = new LinkedList<FirstLayerComment>();
    private boolean isLoading = false;

    private boolean showOrgLogo;
    private int orgLogoLocation;
    private String orgLogoUrl;
    private boolean showMarquee;
    private String marqueeColor;
    private String uuid = "";
    private boolean playflag;
    private String coursewareId;
    private String courseId;
    private String snapshotId;
    private int accountid;
    private String video_title;

    /**
     * Always true, so any branch that depends on it is fixed.
     */
    private final boolean downFlag = true;

    /**
     * Runs on the thread that created the activity, so every case may touch views; worker threads
     * post message codes here and never change views themselves.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    DialogUtils.dismissLoading();
                    UIHelper.ToastMessage(CourseDetailActivity_New.this,
                            R.string.network_not_connected);
                    break;
                case 8:// 购买成功
                    Toast.makeText(CourseDetailActivity_New.this, "购买成功！",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    // m_ASCDialog_pay must already exist; this case is reached only after a
                    // payment attempt.
                    m_ASCDialog_pay.dismiss();
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            HttpHelper.doCookieGet(
                                    CourseDetailActivity_New.this,
                                    UrlHelper.taskTriggerURL);
                        }
                    });
                    initData();
                    break;
                case 9:// 购买失败
                    DialogUtils.dismissLoading();
                    // Cases 9 and 334 cast msg.obj to String, so every sender must attach a
                    // non-null String.
                    if (((String) msg.obj).equals("余额不足")) {
                        Toast
                                .makeText(CourseDetailActivity_New.this,
                                        "余额不足，请到网站充值", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "购买失败:" + (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:// 已经购买过了
                    m_ASCDialog.dismiss();
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this,
                            "你已经购买过该课程！", Toast.LENGTH_SHORT).show();
                    break;
                case 11:// 转换中
                    m_ASCDialog.dismiss();
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this,
                            "购买失败，当前课程正在转换！", Toast.LENGTH_SHORT).show();
                    break;
                case 12:// 打开下载好的pdf
                    DialogUtils.dismissLoading();
                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // application/pdf; the catch reports that as a missing reader.
                    try {
                        // pdf地址
                        String fileURL = "/netschool/temp/temp.pdf";
                        String sdcardPath = Environment.getExternalStorageDirectory()
                                + fileURL;
                        Uri uri = Uri.fromFile(new File(sdcardPath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/pdf");
                        CourseDetailActivity_New.this.startActivityForResult(intent, 0);// 交给第三方阅读器打开
                    } catch (Exception e) {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "请安装PDF阅读器！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 13:// 视频地址请求结束
                    if (url2 == null) {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "请求失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissLoading();
                    } else {
                        // Error replies look like "error" plus a code. "error404" is shown as
                        // still syncing; for any other reply the word error is stripped and the
                        // rest is shown as the code, so "error500" shows 500.
                        if (url2.contains("error")) {
                            if (url2.equals("error404")) {
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "此课程正在同步中", Toast.LENGTH_LONG).show();
                                DialogUtils.dismissLoading();
                            } else {
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "获取视频失败(错误码" + url2.replace("error", "")
                                                + ")", Toast.LENGTH_LONG).show();
                                DialogUtils.dismissLoading();
                            }

                        } else {
                            // These patterns are regexes, so "." matches any character and the
                            // match may occur anywhere in the URL. For example, "xflvy" matches
                            // ".flv" through "xflv".
                            Pattern p = Pattern.compile(".asa");
                            Matcher m = p.matcher(url2);
                            boolean asa = m.find();

                            Pattern p0 = Pattern.compile(".flv");
                            Matcher m0 = p0.matcher(url2);
                            boolean flv = m0.find();

                            Pattern pi = Pattern.compile(".asi");
                            Matcher mi = pi.matcher(url2);
                            boolean asi = mi.find();
                            // swf
                            Pattern p2 = Pattern.compile(".swf");
                            Matcher m2 = p2.matcher(url2);
                            boolean swf = m2.find();

                            // pdf
                            Pattern p3 = Pattern.compile(".pdf");
                            Matcher m3 = p3.matcher(url2);
                            boolean pdf = m3.find();

                            // 离线下载--判断本地是否有该课件的数据，有则本地播放
                            downloadItem = downloadDao.getDownLoadItem(
                                    accountid + "", coursewareId + "",
                                    "4");
                            if (downloadItem != null) {
                                playflag = true;
                            }
                            // 判断视频是否可以网络播放还是本地播放
                            if (asa || flv || asi) {
                                String temporaryType = "";
                                if (!snapshotId.equals("")) {
                                    temporaryType = "sc";
                                } else {
                                    temporaryType = "nc";
                                }
                                getTime(coursewareId, temporaryType);
                            } else if (swf) {// swf
                                DialogUtils.dismissLoading();
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "暂不支持swf文件播放", Toast.LENGTH_SHORT).show();
                            } else {
                                if (pdf) {
                                    final String fileURL = "/netschool/temp/temp.pdf";
                                    final String sdcardPath = Environment
                                            .getExternalStorageDirectory()
                                            + fileURL;
                                    // playflag implies downloadItem was non-null at some point; if
                                    // playflag was set by an earlier courseware and this lookup
                                    // returned null, getFilePath throws.
                                    if (playflag) {
                                        String pdfPath = downloadItem
                                                .getFilePath();
                                        try {
                                            PdfUtils.pdfDecode(
                                                    CourseDetailActivity_New.this,
                                                    pdfPath, downloadItem,
                                                    downloadDao);
                                        } catch (Exception e) {
                                            ToastUtils.makeText(
                                                    CourseDetailActivity_New.this,
                                                    "请安装PDF阅读器！",
                                                    Toast.LENGTH_SHORT);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String filenetPath = "/netschool/temp";
                                        // sdcard目录下创建文件夹
                                        DownFile.CreateSdCardPath(Environment
                                                .getExternalStorageDirectory()
                                                + filenetPath);
                                        // The download runs off the main thread; message 12 is
                                        // sent even if the download fails, so the viewer may open
                                        // a missing or partial file.
                                        ThreadPoolUtil.getInstance()
                                                .execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DownFile
                                                                .iniDownload(
                                                                        url2,
                                                                        sdcardPath);
                                                        Message m = new Message();
                                                        m.what = 12;
                                                        handler.sendMessage(m);
                                                    }
                                                });
                                    }
                                } else {
                                    Toast.makeText(CourseDetailActivity_New.this,
                                            "该课程已从服务器删除", Toast.LENGTH_SHORT).show();
                                    DialogUtils.dismissLoading();
                                }
                            }
                        }
                    }
                    break;
                case 14: {// 跳转登录
                    DialogUtils.dismissLoading();
                    m_ASCDialog.dismiss();
                    Intent intents = new Intent(CourseDetailActivity_New.this,
                            LoginActivity.class);
                    intents.putExtra("login_id", "login_id");
                    startActivityForResult(intents, 0);
                    break;
                }
                case 15:
                    DialogUtils.dismissLoading();
                    popupWindow.dismiss();
                    break;
                case 18: {// 打开播放页
                    // This repeats the lookup from case 13 so the choice between local and network
                    // playback uses the current download state.
                    downloadItem = downloadDao.getDownLoadItem(
                            accountid + "", coursewareId + "", "4");
                    if (downloadItem != null) {
                        playflag = true;
                    }
                    if (playflag) {
                        // 本地播放
                        Intent intent = new Intent(CourseDetailActivity_New.this,
                                PlayerActivity.class);
                        ArrayList<String> playlist = new ArrayList<String>();
                        // If playflag is true but this lookup returned null, getFilePath throws;
                        // see the note on case 13.
                        playlist.add(downloadItem.getFilePath());
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("video_title", video_title);
                        // marqueeFontSize is declared at the end of the class but is an ordinary
                        // instance field, initialised to 44 before the handler runs.
                        intent.putExtra("marqueeFontSize", marqueeFontSize);
                        intent.putExtra("marqueeColor", marqueeColor);
                        intent.putExtra("showMarquee", showMarquee);
                        intent.putExtra("orgLogoUrl", orgLogoUrl);
                        intent.putExtra("showOrgLogo", showOrgLogo);
                        intent.putExtra("orgLogoLocation", orgLogoLocation);
                        SyncCourceProgress courceProgress = new SyncCourceProgress();
                        if (!snapshotId.equals("")) {
                            courceProgress.setId(downloadItem.getCoursewareId());
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("sc");
                        } else {
                            courceProgress.setId(downloadItem.getCoursewareId());
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("nc");
                        }
                        courceProgress.setUuid(uuid);
                        courceProgress.setAllTimeAndId(allTimeAndId);
                        courceProgress.setexerciseTimeList(timeList);
                        intent.putExtra("aynccourceprogress", courceProgress);
                        DialogUtils.dismissLoading();
                        startActivity(intent);
                    } else {
                        // 网络播放
                        SyncCourceProgress courceProgress = new SyncCourceProgress();
                        if (!snapshotId.equals("")) {
                            // A non-numeric coursewareId becomes -1 rather than throwing.
                            courceProgress.setId(StringUtils.toInt(coursewareId, -1));
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("sc");
                        } else {
                            courceProgress.setId(StringUtils.toInt(coursewareId, -1));
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("nc");
                        }
                        courceProgress.setUuid(uuid);
                        courceProgress.setAllTimeAndId(allTimeAndId);
                        courceProgress.setexerciseTimeList(timeList);
                        Intent intent = new Intent(CourseDetailActivity_New.this,
                                PlayerActivity.class);
                        ArrayList<String> playlist = new ArrayList<String>();
                        playlist.add(url2);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("video_title", video_title);
                        intent.putExtra("marqueeFontSize", marqueeFontSize);
                        intent.putExtra("marqueeColor", marqueeColor);
                        intent.putExtra("showMarquee", showMarquee);
                        intent.putExtra("orgLogoUrl", orgLogoUrl);
                        intent.putExtra("showOrgLogo", showOrgLogo);
                        intent.putExtra("orgLogoLocation", orgLogoLocation);
                        intent.putExtra("aynccourceprogress", courceProgress);
                        DialogUtils.dismissLoading();
                        startActivity(intent);
                    }
                    break;
                }
                case 110:
                    Toast.makeText(CourseDetailActivity_New.this, "该课程已从服务器删除",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 668:// 授权数已用完
                    Toast.makeText(CourseDetailActivity_New.this, "此课程授权数已用完,请重新购买",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    payTitle = "此课程授权数已用完,请重新购买";
                    // Both the 668 and 669 cases set payTitle before buyCourse so the pay dialog
                    // (case 666) shows that title.
                    buyCourse();
                    break;
                case 669:// 观看期限已过
                    payTitle = "该课程观看期限已过,请重新购买";
                    buyCourse();
                    break;
                case 99:
                    if (UIUtils.isNetworkAvailable()) {
                        final DialogUtils dialogUtils = new DialogUtils(
                                CourseDetailActivity_New.this,
                                R.style.dialog_user);
                        dialogUtils.setDialog_ok("确定");
                        dialogUtils.hideCancel();
                        dialogUtils.setDialog_text("该课程或课件不存在");
                        dialogUtils.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.dismiss();
                                DialogUtils.dismissLoading();
                                CourseDetailActivity_New.this.finish();
                            }
                        });
                        dialogUtils.show();
                    } else {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                R.string.network_not_connected);
                    }
                    break;
                case 126:// 已收藏
                    text_collect_textView.setText("已收藏");
                    image_collect_imageView
                            .setImageResource(R.drawable.collection_button_true);
                    isCollect = true;
                    break;
                case 123:// 已取消收藏
                    isCollect = false;
                    image_collect_imageView
                            .setImageResource(R.drawable.collection_button);
                    text_collect_textView.setText("收藏");
                    Toast.makeText(CourseDetailActivity_New.this, "已取消收藏",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case 125:
                    Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case 124:
                    Toast.makeText(CourseDetailActivity_New.this, "删除失败,请稍候重试",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case 103:
                    DialogUtils.dismissLoading();
                    UIHelper.ToastMessage(CourseDetailActivity_New.this,
                            m_collect.getMessage());
                    break;
                case 102:// 添加收藏的结果
                    DialogUtils.dismissLoading();

                    // Only the exact message "success" counts as added; any other text is shown to
                    // the user as the reason.
                    String message = m_collect.getMessage();
                    if ("success".equals(message)) {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                "收藏成功");
                        image_collect_imageView
                                .setImageResource(R.drawable.collection_button_true);
                        text_collect_textView.setText("已收藏");
                        isCollect = true;
                        // When this screen was opened from the collection list, the list is told
                        // the course is collected again.
                        if (isFromCollect) {
                            CollectActivity.isCancel = false;
                        }
                    } else {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                message);
                    }
                    break;
                case 104:// 需要购买
                    // Asking the user to pay does not stop the stream lookup below; the video
                    // request is sent in both cases.
                    if (courseInfo.getPrice() > 0
                            && !courseInfo.getCanRead()) {
                        payTitle = "确认订单";
                        buyCourse();
                    }
                    // msg.obj must be a String, because it replaces coursewareId, which 13 and 18
                    // then use for the local-download lookup and progress id.
                    String orgProductId = (String) msg.obj;
                    coursewareId = orgProductId;

                    // The type is sc when snapshotId is non-empty and nc otherwise, the same rule
                    // the 13 and 18 cases use. snapshotId must be non-null here or equals throws.
                    url = UrlHelper.videoUrl + "&id="
                            + m_courseurl.getPath() + "&courseId="
                            + coursewareId + "&src=android&type="
                            + (snapshotId.equals("") ? "nc" : "sc")
                            + "&isOutSide=false";
                    // url2 is cleared first so case 13 can tell a failed request (null) apart from
                    // a reply; reader exceptions leave it null.
                    url2 = null;
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PageReader reader = new PageReader();
                            try {
                                url2 = reader.connect(url);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Message m = new Message();
                            m.what = 13;
                            handler.sendMessage(m);
                        }
                    });
                    break;
                case 105:
                    DialogUtils.dismissLoading();
                    payTitle = "确认订单";
                    buyCourse();
                    break;
                case 398:
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The snapshot id is passed as "" when it is null, matching the
                            // empty-string checks used elsewhere.
                            justGetCourseInfo(courseId,
                                    courseInfo.getSnapshotId() == null ? ""
                                            : courseInfo.getSnapshotId(),
                                    orgId, itemId);
                        }
                    });
                    break;
                case 203:
                    init();
                    break;
                case 666:// 显示支付对话框
                    DialogUtils.dismissLoading();
                    m_ASCDialog_pay.show(payTitle);
                    // orgBalance is a Double compared with an int, so it is unboxed; a null value
                    // throws NullPointerException before the dialog texts are set.
                    if (orgBalance == 0) {
                        dialog_pay_studyCard.setVisibility(View.GONE);
                    }
                    // If balance is null, valueOf writes "null" into the label instead of
                    // throwing.
                    dialog_pay_balance.setText("余额支付(余额:"
                            + String.valueOf(balance) + "元)");
                    dialog_pay_studyCard.setText("学习卡支付(余额:"
                            + String.valueOf(orgBalance) + "元)");
                    break;
                case 883:
                        // Exercises load only for a logged-in user; the loading dialog is
                        // dismissed either way.
                        if(appContext.isLogin()){
                            getExercise(true);
                        }
                        DialogUtils.dismissLoading();
                    break;
                case 667:// 获取余额失败
                    DialogUtils.dismissLoading();
                    dialog_pay_balance.setText("余额支付(余额: 获取失败)");
                    dialog_pay_studyCard.setText("学习卡支付(余额: 获取失败)");
                    Toast.makeText(CourseDetailActivity_New.this, "获取余额信息失败，请重试",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 98:
                    loadcoursedata();
                    break;
                case 1048578:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 369:// 查询订单支付结果
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String getPayResultString;
                                // invoiceId is static, so it carries the most recent order across
                                // every instance of this activity.
                                getPayResultString = HttpHelper
                                        .doCookieGet(
                                                CourseDetailActivity_New.this,
                                                UrlHelper.getCheckOrderUrl
                                                        + invoiceId);
                                System.out.println(getPayResultString);
                                JSONObject jsObject = new JSONObject(
                                        getPayResultString);
                                String trueResult = jsObject
                                        .getString("message");
                                // Only DONE, CLOSE, WAIT_PAY and PROCESS are handled; any other
                                // status posts nothing and leaves the loading dialog showing.
                                if (trueResult.equals("DONE")) {
                                    handler.sendEmptyMessage(8);
                                } else if (trueResult.equals("CLOSE")) {
                                    Message m = new Message();
                                    m.what = 9;
                                    m.obj = "订单被篡改";
                                    handler.sendMessage(m);
                                } else if (trueResult.equals("WAIT_PAY")) {
                                    // 等待支付时每3秒轮询一次订单状态
                                    checkTime = 0;
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        // Runs on the Timer's own thread, so it only posts
                                        // messages and writes checkTime; the views are updated in
                                        // this handler.
                                        @Override
                                        public void run() {
                                            // The first check is made 3 s after the timer starts
                                            // and repeats every 3 s. checkTime runs from 0 to 10
                                            // and is incremented on each poll, giving at most 11
                                            // queries (about 33 s); the next tick cancels the
                                            // timer.
                                            if (checkTime <= 10) {
                                                checkTime++;
                                                try {
                                                    String getPayResultString;
                                                    getPayResultString = HttpHelper
                                                            .doCookieGet(
                                                                    CourseDetailActivity_New.this,
                                                                    UrlHelper.getCheckOrderUrl
                                                                            + invoiceId);
                                                    JSONObject jsObject = new JSONObject(
                                                            getPayResultString);
                                                    String trueResult =
                                                            jsObject.getString("message");
                                                    if (!trueResult.equals("WAIT_PAY")) {
                                                        timer.cancel();
                                                        if (trueResult.equals("DONE")) {
                                                            handler.sendEmptyMessage(8);
                                                            // Setting checkTime to 10 has no effect on this
                                                            // timer, because it is already cancelled one line
                                                            // above; the value is read only by the polling task.
                                                            checkTime = 10;
                                                        } else if (trueResult.equals("CLOSE")) {
                                                            checkTime = 10;
                                                            Message m = new Message();
                                                            m.what = 9;
                                                            m.obj = "订单被篡改";
                                                            handler.sendMessage(m);
                                                        } else if (trueResult
                                                                .equals("PROCESS")) {
                                                            // PROCESS also cancels the timer, so this value does
                                                            // not add more polls to this timer.
                                                            checkTime = 5;
                                                            Message m = new Message();
                                                            m.what = 9;
                                                            m.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
                                                            handler.sendMessage(m);
                                                        }
                                                    }
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    Message m = new Message();
                                                    m.what = 9;
                                                    m.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
                                                    handler.sendMessage(m);
                                                }
                                            } else {
                                                timer.cancel();
                                            }
                                        }
                                    }, 3000, 3000);
                                } else if (trueResult.equals("PROCESS")) {
                                    checkTime = 5;
                                    Message m = new Message();
                                    m.what = 9;
                                    m.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
                                    handler.sendMessage(m);
                                }
                            } catch (Exception e) {
                                Message m = new Message();
                                m.what = 9;
                                m.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
                                handler.sendMessage(m);
                            }
                        }
                    });
                    break;
                case 670:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    DialogUtils.dismissLoading();
                    break;
                case 881:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, "请先安装支付宝快捷支付服务",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 332:
                    // After a reply is posted, the send button goes back from reply mode to post
                    // mode.
                    if (send.getText().toString().equals("回复")) {
                        send.setText("发表");
                    }
                    et_assess.setText("");
                    nopinglun.setVisibility(View.INVISIBLE);// 隐藏暂无评论
                    activity_course_detail_assess_layout_lv
                            .setVisibility(View.VISIBLE);
                    checkBox_showWindow_assess.setVisibility(View.VISIBLE);
                    // Clears the paging guard so the next scroll can load more comments.
                    isLoading = false;
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    // Every group is expanded again after the refresh so that replies stay
                    // visible.
                    for (int i = 0; i < allList.size(); i++)
                        activity_course_detail_assess_layout_lv.expandGroup(i);
                    DialogUtils.dismissLoading();
                    break;
                case 334:// 发表评论失败
                    DialogUtils.dismissLoading();
                    // A server message containing "could not insert" is replaced with a note that
                    // the comment has illegal characters.
                    if (((String) msg.obj).contains("could not insert")) {
                        msg.obj = "评论内容包含非法字符。";
                    }
                    Toast.makeText(CourseDetailActivity_New.this,
                            "发表失败，" + (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                // 没有评论时显示暂无评论
                case 335:
                    nopinglun.setVisibility(View.VISIBLE);
                    activity_course_detail_assess_layout_lv
                            .setVisibility(View.INVISIBLE);
                    checkBox_showWindow_assess.setVisibility(View.INVISIBLE);
                    break;
                case 555:
                    // 删除成功
                    Toast.makeText(CourseDetailActivity_New.this, "删除成功",
                            Toast.LENGTH_SHORT).show();
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    break;
                case 556:
                    // 删除失败
                    Toast.makeText(CourseDetailActivity_New.this,
                            "删除失败," + (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    break;
                case 333:
                    // Reached when no more comments remain; the footer is removed so the list
                    // stops asking for more pages.
                    activity_course_detail_assess_layout_lv
                            .removeFooterView(moreView);
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    isLoading = false;
                    break;
                case 200:
                    DialogUtils.dismissLoading();
                    popupWindow.showAsDropDown(findViewById(R.id.image_course_imageView));
                    break;
                case 202:
                    init();
                    break;
                case 100:
                    initTabs();
                    initViewPager();
                    DialogUtils.dismissLoading();
                    break;
                case 201:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, "暂不支持双视频或三分屏!",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Hides the content layout; as a Runnable it is meant to be posted with a delay.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }
    };

    private int marqueeFontSize = 44;
}
