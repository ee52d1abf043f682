package com.veldelin.simpleness.http;

import com.veldelin.simpleness.utils.AppLog;

/**
 * Holds only static members, so the header choice and every endpoint field are fixed when the
 * class first loads, and later changes to the simpleness.server property are not seen.
 */
public class UrlHelper {
    /**
     * 内网测试环境标识
     */
    private final static String IP = "IP";
    private final static String WWW = "";
    private final static String ALPHA = "alpha.";
    private final static String BETA = "beta.";
    private final static String GAMMA = "gamma.";
    private final static String OMEGA = "omega.";

    /**
     * http://www/mobile/passport headerip
     */
    public final static String HTTP_HEADER_IP = "http://192.168.3.216:8080/";
    /**
     * These fixed headers are the plain IP header plus a context path, and a getter returns one
     * only when IP equals the empty string.
     */
    public final static String MOBILE_HTTP_HEADER_IP = "http://192.168.3.216:8080/as-mobile/";
    public final static String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.216:8080/as-passport/";
    public final static String EXAM_HTTP_HEADER_IP = "http://192.168.3.216:8080/as-examsystem/";

    public static String getEnvironment() {

        // Returns ENVIRONMENT only when it matches one of the four labels; null, "" and any other
        // value all yield "" because WWW is also empty. For example, "gamma." gives "gamma.",
        // while "delta." gives "".
        return ((ENVIRONMENT == null) ? "" : (((ENVIRONMENT.equals("")) ? ""
                : ((ENVIRONMENT.equals(ALPHA)) ? ALPHA
                : ((ENVIRONMENT.equals(BETA)) ? BETA : ((ENVIRONMENT.equals(GAMMA)) ? GAMMA : ((ENVIRONMENT.equals(OMEGA)) ? OMEGA : WWW)))))));

    }

    public final static String ENVIRONMENT = "";
    /**
     * http://www/mobile/passport header
     */
    public final static String HTTP_HEADER = server("www/", "http://www." + UrlHelper.getEnvironment() + "learnhub.example/");
    public final static String MOBILE_HTTP_HEADER = server("mobile/", "http://mobile." + UrlHelper.getEnvironment() + "learnhub.example/");
    public final static String PASSPORT_HTTP_HEADER = server("passport/", "http://passport." + UrlHelper.getEnvironment() + "learnhub.example/");
    public final static String EXAM_HTTP_HEADER = server("exam/", "http://www." + UrlHelper.getEnvironment() + "learnhub.example/exam/");
    /**
     * 版本检查（update.xml）的header头
     */
    public final static String UPDATE_HTTP_HEADER = server("update/", "http://update.example/");

    /**
     * 系统属性simpleness.server（如 http://127.0.0.1:PORT/ ，本机的替代服务器）设置时返回它下面的path，否则返回header
     */
    private static String server(String path, String header) {
        // Every call to this method happens while static fields are being initialised, so all
        // headers keep the property value present at class load.
        String server = System.getProperty("simpleness.server");
        return server == null ? header : server + path;
    }

    /**
     * 根据当前是否是测试环境，或者线上，返回请求地址的header头
     */
    public static String getHttpHeader() {
        // IP holds "IP", so this test is false and the named-host header is returned; only an
        // empty IP would select HTTP_HEADER_IP. The three getters below apply the same rule to
        // their hosts.
        return "".equals(IP) ? HTTP_HEADER_IP : HTTP_HEADER;
    }

    /**
     * 根据当前是否是测试环境，或者线上，返回请求地址的header头
     */
    public static String getMobileHttpHeader() {
        return "".equals(IP) ? MOBILE_HTTP_HEADER_IP : MOBILE_HTTP_HEADER;
    }

    /**
     * 根据当前是否是测试环境，或者线上，返回请求地址的header头
     */
    public static String getPassportHttpHeader() {
        return "".equals(IP) ? PASSPORT_HTTP_HEADER_IP : PASSPORT_HTTP_HEADER;
    }

    /**
     * 根据当前是否是测试环境，或者线上，返回请求地址的header头
     */
    public static String getExamHttpHeader() {
        return "".equals(IP) ? EXAM_HTTP_HEADER_IP : EXAM_HTTP_HEADER;
    }

    public static String getHomeUrl(String orgId) {
        // orgId is appended as given, with no URL encoding, and a null id becomes the text "null".
        return getMobileHttpHeader() + "orgWebSchool.do?action=getOrgHomePageInfo&orgId=" + orgId;
    }

    public static String getSearchCategoryUrl(String orgId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=guessLikeOfCourse&orgId=" + orgId;
    }

    public static String getFindclassUrl(String orgId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=getPackageOfLike&orgId=" + orgId;
    }

    /**
     * 搜索热词url
     */
    public static String getSearchHotKeyUrl(String orgId) {
        return getHttpHeader() + "org/app/course/getKeyWords?orgId=" + orgId + "&app=app";
    }

    /**
     * 搜索结果url
     */
    public static String getSearchResultUrl(String search, String categoryId,
                                                  String serviceType, String sort, String dir, String orgId, int start, int limit) {
        // All arguments are concatenated without encoding, so a search term containing spaces or
        // "&" goes into the query as is, and start and limit are written as decimal ints.
        String url = getHttpHeader()
                + "org/app/course/list?search=" + search + "&categoryId=" + categoryId + "&serviceType=" + serviceType
                + "&sort=" + sort + "&orgId=" + orgId + "&start=" + start + "&limit=" + limit;
        // Choosing "free" adds the charge-type filter on top of the sort value, so the server
        // receives sort=free together with chargeType=3.
        if ("free".equals(sort)) {

            url += "&chargeType=3";
        }

        // For "time" and "play" the direction is forced to descending and the dir argument is
        // ignored. Any other sort uses dir as given, so sort "price" with dir "asc" ends in
        // "&dir=asc".
        if ("time".equals(sort) || "play".equals(sort)) {

            url += "&dir=desc";
        } else {
            url += "&dir=" + dir;
        }
        // The finished URL, including the raw search text, is logged through AppLog.d before it is
        // returned.
        AppLog.d("搜索结果urlgetSearchResultUrl", url);
        return url;
    }

    /**
     * 新信息列表url
     */
    public static String getNewSInforListUrl(String orgId, int start, int limit) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=searchForApp"
                + "&orgId=" + orgId + "&start=" + start + "&limit=" + limit;
    }

    /**
     * 新信息详情页
     */
    public static String getNewSInforDetailUrl(String postId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=getDetailForApp&postId=" + postId;
    }

    /**
     * 文件下载
     */
    public static String getNewSInforDownloadUrl(String orgId, String postId) {
        // Unlike the other builders, this one sends the ids as organizationId and contentId, with
        // postId passed as the content id.
        return getHttpHeader() + "organizationRedirect.do?"
                + "action=downloadHelpCenterAttachment"
                + "&organizationId=" + orgId
                + "&contentId=" + postId;
    }

    /**
     * 获取一级分类
     */
    public static String getFirstFCategoryUrl(String orgId) {
        return getHttpHeader() + "/org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false&organizationId=" + orgId;
    }

    /**
     * 获取子分类
     */
    public static String getOtherFCategoryUrl(String categoryId) {
        // categoryId goes in without encoding, after the fixed app=app flag.
        return getHttpHeader() + "org/app/course/getChildCategory?app=app&categoryId=" + categoryId;
    }

    /**
     * 搜索tab页url
     */
    public static String getSearchTabUrl(String orgId) {
        return getMobileHttpHeader() + "orgWebSchool.do?action=getClassAndCourseControlInfo&orgId=" + orgId;
    }

    /**
     * 网校列表
     */
    public final static String netSchoolListUrl = getHttpHeader() + "mobile/listMyOrganization?";

    /**
     * 自助注册
     */
    public final static String registerUrl = getHttpHeader() + "register.do?";

    /**
     * 上传头像
     */
    public final static String uploadHeadUrl = getHttpHeader() + "account.do?action=uploadPhoto";

    /**
     * 注册获取验证码url
     */
    public final static String getverifyCodeUrl = "http://vip.partnerschool.example/account.do?action=getMobileVerificationCode";

    /**
     * Unlike the neighbouring endpoints this field is not final, so other code may reassign it
     * after class load.
     */
    public static String getUserInfoUrl = getMobileHttpHeader() + "studyCenter.do?action=getStudyCenterTotalCount";

    /**
     * These fields call the getters during static initialisation, which is why they are declared
     * after the header fields; a getter that ran before HTTP_HEADER was set would return null, and
     * the URL would begin with "null".
     */
    public final static String customerCourseUrl = getHttpHeader() + "ajax/account/course/customCourseList";

    public final static String customerCourseScreenUrl = getMobileHttpHeader()
            + "studyCenter.do?action=getAllCustomCourseCategoryInfo";

    /**
     * The feedback endpoint always reports its page as android through the fixed pageUrl
     * parameter.
     */
    public final static String feedBack = getHttpHeader() + "seekFeedback.do?action=postFeedback&pageUrl=android";

    /**
     * ajax接口 登录
     */
    public final static String loginUrl = getPassportHttpHeader() + "login/";

    /**
     * 获取学习记录
     */
    public final static String studyRecordUrl = getMobileHttpHeader() + "studyHistory.do?action=getStudyHistory";

    /**
     * 获取收藏夹列表
     */
    public final static String myCollectUrl = getMobileHttpHeader()
            + "myFavorite.do?action=listFavoritesOfOrganization";

    /**
     * 删除收藏夹课程
     */
    public final static String deleteCollectUrl = getMobileHttpHeader()
            + "changeFavorite.do?action=deleteCourseFromFavourite";

    /**
     * 添加收藏
     */
    public final static String addCollectUrl = getMobileHttpHeader()
            + "changeFavorite.do?action=addCourseToFavourite";

    /**
     * 获取课程表
     */
    public final static String myClassListUrl = getHttpHeader() + "ajax/account/course/optionalClassList?";

    /**
     * 获取教程表
     */
    public final static String purchaseCourseUrl = getHttpHeader() + "ajax/account/course/optionalCourseList?";

    /**
     * 考试记录
     */
    public final static String exerciseUrl = getExamHttpHeader()
            + "studentCenter.do?action=getExamRecordPaginateResult";

    /**
     * 考试
     */
    public final static String exerciseTestUrl = getExamHttpHeader()
            + "examPaper.do?action=findPaperForApp";

    /**
     * 支付
     */
    public final static String payUrl = getHttpHeader() + "mobilepay/pay?goodsType=course";
    /**
     * Built on the same base as payUrl but with the payInfo path; both fix goodsType to course.
     */
    public final static String thirdPayUrl = getHttpHeader() + "mobilepay/payInfo?goodsType=course";

    /**
     * REF and REGISTERREF are fixed literals, so neither the environment label nor the
     * simpleness.server override changes them.
     */
    public final static String REF = "http://www.learnhub.example/login.do";
    // 注册分享
    public final static String REGISTERREF = "http://vip.partnerschool.example/";

    /**
     * 视频播放地址
     */
    public final static String videoUrl = getHttpHeader() + "course.do?action=videoUrlForMobile";
    public final static String videoUrlForOfflineDownload = getHttpHeader() + "course.do?action=getVideoUrlForOfflineDownload";

    /**
     * 视频统计
     */
    public final static String statistic = getHttpHeader() + "course.do?action=statistic";

    /**
     * 回复
     */
    public final static String replyUrl = getHttpHeader() + "question.do?action=reply";
    /**
     * 提问
     */
    public final static String saveQuestionUrl = getHttpHeader() + "question.do?action=saveQuestion";
    public final static String deleteQuestionUrl = getHttpHeader() + "question.do?action=deleteQuestion";
    public final static String deleteReplyUrl = getHttpHeader() + "question.do?action=deleteReply";
    public final static String getQuestionAndCourseCommentListUrl = getHttpHeader()
            + "onlineQA.do?action=getQuestionAndCourseCommentList";

    /**
     * Ends with "detail_" and has no query, so whatever the caller appends becomes the rest of the
     * path.
     */
    public final static String getWEBCourseDetailUrl = getHttpHeader()
            + "kecheng/detail_";

    /**
     * 课程详情接口
     */
    public final static String getCourseDetailUrl = getMobileHttpHeader() +
            "course.do?action=getCourseDetail";

    public final static String showCustomCourseListUrl = getHttpHeader()
            + "studyCenter.do?action=showCustomCourseList";


    public final static String checkIfExistShareContentUrl = getHttpHeader()
            + "course.do?action=checkIfExistShareContent";


    /**
     * 更新地址
     */
    public final static String UPDATEAPK_URL_HEADER = server("update/", "http://stat.learnhub.example/") + "client/android/customApps/schoolapp/";
    public final static String updateUrl = UPDATEAPK_URL_HEADER + "update.xml";
    /**
     * 获取余额
     */
    public final static String getBalanceUrl = getHttpHeader() + "mobilepay/balance?";


    /**
     * 检查订单
     */
    public final static String getCheckOrderUrl = getHttpHeader() + "mobilepay/checkOrder?invoiceId=";


    /**
     * 获取课程册中考试情况
     */
    public final static String getTestDuringCourseUrl = getHttpHeader() + "course.do?action=getTestDuringCourse";

    /**
     * 获取练习题目
     */
    public final static String findQuestionsWithOutAuthUrl = getExamHttpHeader() + "examPaper.do?action=findQuestionsWithOutAuth";

    // 登录验证接口
    public final static String checkLoginURL = getPassportHttpHeader() + "check.do?action=checkIfOut";

    // 批量扣除课程学习权限
    public final static String batchDeductCourseAuthorityURL = getMobileHttpHeader() + "course.do?action=batchDeductCourseAuthority";

    // 任务触发
    public final static String taskTriggerURL = getHttpHeader() + "taskTrigger.do";

    // 批量提交课程、试卷学习记录
    public final static String studyProgressForClientURL = getHttpHeader() + "studyProgressForClient.do";

    /**
     * Reads HTTP_HEADER directly instead of calling getHttpHeader, so the IP switch does not
     * affect it; it still follows the environment label and the server override.
     */
    public final static String forget_pass_url = HTTP_HEADER + "wap/nengliwa/altPass?msgtype=netschool";
}
