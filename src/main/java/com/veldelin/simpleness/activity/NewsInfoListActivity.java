/*
 * Shows a paged list of news posts for the school id stored in shared preferences, fetching limit
 * rows from offset start with a GET request. initData sends each request and, by its two flags,
 * hands the response to one of three parsers: the first load builds the adapter around
 * resultDetailsList, pull-to-refresh refills that same list, and load-more appends to it. The
 * refresh and load-more listeners are attached only in initListView, so they can fire only after a
 * first response carrying a list has been parsed and resultDetailsList exists. Tapping a row opens
 * the detail screen with that post's id.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.NewsInforListAdapter;
import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class NewsInfoListActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "NewsInfoListActivity";
    private SingleLayoutListView newsListView;
    private NewsInforListAdapter newsInforListAdapter;
    private RelativeLayout no_data_layout;
    /**
     * Title text passed in the intent; when it is null or empty, initView shows the default title
     * instead.
     */
    private String showName;
    /**
     * Row offset for the next request: load-more sets it to the number of rows held, and refresh
     * resets it to 0.
     */
    private int start = 0;
    /**
     * Page size sent with every request; the footer checks below compare against the literal 15,
     * which equals this value.
     */
    private int limit = 15;
    /**
     * Backing list shared with the adapter: the first parse assigns it, and refresh and load-more
     * then change it in place so the adapter sees the new rows.
     */
    private ArrayList<NewsINforList.OrgPostDTOs.Detail> resultDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_news_info_list);
        showName = getIntent().getStringExtra("showName");
        initView();
        // Both flags false, so the response goes to parseSearchData.
        initData(start, limit, false, false);
    }

    private void initView() {
        View img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        newsListView = (SingleLayoutListView) findViewById(R.id.news);
        no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
        TextView title = (TextView) findViewById(R.id.search_key);
        if (TextUtils.isEmpty(showName)) {
            title.setText("资讯列表");
        } else {
            title.setText(showName);
        }
    }

    /**
     * If both flags were true, loadMore would take precedence. When no netschoolId is stored, no
     * request is sent and no loading dialog is shown, so the screen stays without a list.
     */
    private void initData(final int start, final int limit, final boolean pullrefresh, final boolean loadMore) {
        final String netschoolId = SpUtils.getInstance(NewsInfoListActivity.this).get("netschoolId", "");
        if (!TextUtils.isEmpty(netschoolId)) {
            DialogUtils.loading(NewsInfoListActivity.this, "加载中");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, UrlHelper.getNewSInforListUrl(netschoolId, start, limit), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // The dialog is dismissed only if it is still showing, so a loading dialog
                    // closed elsewhere is not dismissed twice.
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    AppLog.d(TAG, UrlHelper.getNewSInforListUrl(netschoolId, start, limit));
                    if (loadMore) {
                        parseSearchMoreData(result);
                    } else if (pullrefresh) {
                        parseSearchPullData(result);
                    } else {
                        parseSearchData(result);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    // Ends only the indicator of the operation that made the request; a failed
                    // first load leaves the screen as it is.
                    if (loadMore) {
                        newsListView.onLoadMoreComplete();
                    } else if (pullrefresh) {
                        newsListView.onRefreshComplete();
                    }
                    AppLog.d(TAG, "onFailure  ...." + UrlHelper.getNewSInforListUrl(netschoolId, start, limit));
                }
            });
        }
    }

    /**
     * First load: a parse error or a response without a list returns before the adapter is
     * created, so the refresh and load-more listeners are never attached.
     */
    protected void parseSearchData(String result) {
        NewsINforList inforList = null;
        try {
            Gson gson = new Gson();
            inforList = gson.fromJson(result, NewsINforList.class);
        } catch (Exception e) {
            return;
        }
        if (inforList != null) {
            if (inforList.orgPostDTOs != null) {
                if (inforList.orgPostDTOs.list != null) {
                    // This parsed list object becomes the one the adapter holds for the life of
                    // the screen.
                    resultDetailsList = inforList.orgPostDTOs.list;
                    showOrHideNodata();
                    initListView();
                }
            }
        }
    }

    /**
     * Pull-to-refresh replaces the whole list in place, so the adapter keeps the same list
     * instance. The list is cleared only after a good parse, so a bad response keeps what is shown
     * and just stops the refresh indicator.
     */
    protected void parseSearchPullData(String result) {
        NewsINforList inforList = null;
        try {
            Gson gson = new Gson();
            inforList = gson.fromJson(result, NewsINforList.class);
        } catch (Exception e) {
            // A malformed response is handled below like one without a list.
        }
        if (inforList == null || inforList.orgPostDTOs == null || inforList.orgPostDTOs.list == null) {
            newsListView.onRefreshComplete();
            return;
        }
        // The old rows are dropped only at this point, after the new response has been checked, so
        // the adapter's list is emptied and refilled rather than replaced.
        resultDetailsList.clear();
        ArrayList<NewsINforList.OrgPostDTOs.Detail> resultDetailsListAdd = inforList.orgPostDTOs.list;
        resultDetailsList.addAll(resultDetailsListAdd);
        // Emptying the parsed list after the copy leaves resultDetailsList unchanged, because
        // addAll copied its elements.
        resultDetailsListAdd.clear();
//        如果资讯列表没有数据就显示暂无资讯，否则显示资讯数据
        showOrHideNodata();
        newsInforListAdapter.notifyDataSetChanged();
        newsListView.onRefreshComplete();
        // With fewer than 15 rows (one page) loaded, the load-more footer is removed.
        if (resultDetailsList.size() < 15) {
            newsListView.removeFooter();
        }
    }

    //    如果资讯列表没有数据就显示暂无资讯，否则显示资讯数据
    private void showOrHideNodata() {
        // A size of 0 shows the no-data layout and hides the list; any rows do the reverse.
        if (resultDetailsList.size() <= 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            newsListView.setVisibility(View.GONE);
        } else {
            no_data_layout.setVisibility(View.GONE);
            newsListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Appends the next page. An empty page means the end: the footer is removed and a "done" toast
     * is shown. A bad response or one without a list only ends the load-more state.
     */
    protected void parseSearchMoreData(String result) {
        NewsINforList inforList = null;
        try {
            Gson gson = new Gson();
            inforList = gson.fromJson(result, NewsINforList.class);
        } catch (Exception e) {
            // A malformed response is handled below like one without a list.
        }
        if (inforList == null || inforList.orgPostDTOs == null || inforList.orgPostDTOs.list == null) {
            newsListView.onLoadMoreComplete();
            return;
        }
        // New rows are appended after the existing ones, in the order the server returned them.
        ArrayList<NewsINforList.OrgPostDTOs.Detail> resultDetailsListAdd = inforList.orgPostDTOs.list;
        resultDetailsList.addAll(resultDetailsListAdd);
        // An empty page marks the end of the data: the footer goes away and a toast reports that
        // loading has finished.
        if (resultDetailsListAdd != null && resultDetailsListAdd.size() == 0) {
            newsListView.removeFooter();
            newsListView.onLoadMoreComplete();
            ToastUtils.makeText(NewsInfoListActivity.this, "加载完成", Toast.LENGTH_SHORT);
        } else {
            newsInforListAdapter.notifyDataSetChanged();
            newsListView.onLoadMoreComplete();
            // Checks the total, not the page size: for example, a first page of 10 rows plus a
            // second page of 3 gives 13, which is under 15, so the footer is removed.
            if (resultDetailsList.size() < 15) {
                newsListView.removeFooter();
            }
            resultDetailsListAdd.clear();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Called once per successful first load: it wraps resultDetailsList in a new adapter, then
     * registers the load-more, refresh and item-click listeners.
     */
    protected void initListView() {
        newsInforListAdapter = new NewsInforListAdapter(this, resultDetailsList);
        newsListView.setAdapter(newsInforListAdapter);
        newsListView.setAutoLoadMore(true);
        newsListView.setOnLoadListener(mOnLoad);
        newsListView.setOnRefreshListener(mOnRefresh);
//        资讯列表的item点击事件
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsInfoListActivity.this, NewsInfoListDetailActivity.class);
                // The clicked position is one greater than the row's index in resultDetailsList,
                // so position 1 opens the post at index 0.
                String postId = resultDetailsList.get(position - 1).id;
                intent.putExtra("postId", postId);
                startActivity(intent);
            }
        });
        // A first page shorter than 15 rows means there is nothing more to load, so the load-more
        // footer is removed from the start.
        if (resultDetailsList.size() < 15) {
            newsListView.removeFooter();
        }
    }

    private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Without a network, auto load-more is switched off; a later successful refresh
            // switches it back on.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(NewsInfoListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                newsListView.setAutoLoadMore(false);
            } else {
                // The next offset is the number of rows already held; for example, with 30 rows
                // loaded, the request asks for 15 rows starting at 30.
                start = resultDetailsList.size();
                initData(start, limit, false, true);
            }
        }
    };

    private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(NewsInfoListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            } else {
                // Refresh starts again from offset 0, and it turns auto load-more back on and
                // re-registers the listener in case an offline attempt switched it off.
                if (resultDetailsList != null) {
                    start = 0;
                    newsListView.setAutoLoadMore(true);
                    newsListView.setOnLoadListener(mOnLoad);
                    initData(start, limit, true, false);
                }
            }
        }
    };
}
