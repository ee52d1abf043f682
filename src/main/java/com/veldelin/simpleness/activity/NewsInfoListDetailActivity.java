/*
 * Shows a single news post whose id arrives in the intent as postId. A single GET request fetches
 * the post, and initListView fills the title, display date, HTML body and attachment list from the
 * parsed response. A failed request leaves the views as the layout defines them. A response whose
 * success flag is false only shows its message, and only when the message is not empty.
 */
package com.veldelin.simpleness.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.NewsInforDetailAdapter;
import com.veldelin.simpleness.entity.NewsInforDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsInfoListDetailActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "NewsInfoListDetailActivity";
    private String postId;
    private ListViewInScrollView ads_listview;
    private WebView web_detail;
    private TextView title;
    private TextView time;
    private TextView save_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_news_info_list_detail);
        postId = getIntent().getStringExtra("postId");
        initView();
        initData();
    }

    private void initView() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        ImageView img_share = (ImageView) findViewById(R.id.img_share);
        img_share.setOnClickListener(this);
        web_detail = (WebView) findViewById(R.id.web_detail);
        ads_listview = (ListViewInScrollView) findViewById(R.id.ads_listview);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        save_all = (TextView) findViewById(R.id.save_all);
        TextView search_key = (TextView) findViewById(R.id.search_key);
        // The header reads a stored title, or a default when none is stored, and appends a suffix
        // to it.
        String newstitle = SpUtils.getInstance(this).get("newstitle", "资讯详情");
        search_key.setText(newstitle + "详情");
    }

    private void initData() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, UrlHelper.getNewSInforDetailUrl(postId), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                AppLog.d(TAG, UrlHelper.getNewSInforDetailUrl(postId));
                initListView(result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Parses the detail JSON; on a parse exception it returns without touching any view.
     */
    protected void initListView(String result) {
        NewsInforDetail detail = null;
        try {
            Gson gson = new Gson();
            detail = gson.fromJson(result, NewsInforDetail.class);
        } catch (Exception e) {
            return;
        }
        // The success flag decides between filling the post views and showing the server's
        // message.
        if (detail.success) {
            // Posts flagged markRed get a red title; all other posts use the normal title colour.
            if (detail.post.markRed) {
                title.setTextColor(getResources().getColor(R.color.red_color));
            } else {
                title.setTextColor(getResources().getColor(R.color.font_title_color));
            }
            title.setText(detail.post.title);
            // appShowTime holds seconds as a string and is converted to milliseconds for Date; for
            // example, "2" becomes 2000 ms.
            long timelong = Long.valueOf(detail.post.appShowTime) * 1000L;
            // Shows only year-month-day, formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String appShowTime = sdf.format(new Date(timelong));
            time.setText(appShowTime);

//            加载富文本
            web_detail.getSettings().setDefaultTextEncodingName("utf-8");
            WebSettings settings = web_detail.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setJavaScriptEnabled(true);
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            web_detail.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            web_detail.loadDataWithBaseURL("", detail.post.content, "text/html", "UTF-8", "");
//            数据加载到列表
            ArrayList<NewsInforDetail.Post.AttachmentDtos.Detail> attachmentsList = detail.post.attachmentDtos == null ? null : detail.post.attachmentDtos.list;
            // The "save all" control is shown only when there is at least one attachment; a post
            // without attachmentDtos has none.
            if (attachmentsList != null && attachmentsList.size() > 0) {
                save_all.setVisibility(View.VISIBLE);
                ads_listview.setAdapter(new NewsInforDetailAdapter(this, attachmentsList));
            } else {
                save_all.setVisibility(View.GONE);
            }
        } else {
            // When success is false and the message is empty, nothing is shown.
            if (!TextUtils.isEmpty(detail.message)) {
                ToastUtils.makeText(this, detail.message, Toast.LENGTH_SHORT);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The back control closes the screen.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
