/*
 * ListView with pull-to-refresh and load-more rows added in the constructor. onTouchEvent tracks a
 * downward pull at the top, grows the header text to half the finger distance, and on a release
 * past mHeaderHeight sets mRefreshing and calls OnRefreshListener. Load-more runs from a footer
 * click or from an idle scroll that ends on the last row. mLoading and mRefreshing stay set until
 * the caller reports onLoadMoreComplete or onRefreshComplete, and while set they block further
 * loads. This view registers itself as its own scroll listener, so setting another
 * OnScrollListener would stop auto load.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huishijiaoyu.R;

/**
 * 带下拉刷新和加载更多的ListView。
 * 头部一行（下拉刷新）一直在列表里，平时高度为0，所以数据行的position从1开始（调用方用position-1取数据）。
 * 底部一行（加载更多）：autoLoadMore时滑到底停下就加载，任何时候点击底部也会加载；
 * 加载中、不能加载更多（setCanLoadMore(false)）或底部已移除（removeFooter）时不再触发。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指下拉的距离是头部拉开高度的几倍 */
	private static final int PULL_RATIO = 2;

	private View mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight; // 头部完全拉开的高度，拉到这个高度松手就刷新
	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnLoadMoreListener mLoadMoreListener;
	private OnRefreshListener mRefreshListener;
	private boolean mAutoLoadMore = false;
	private boolean mCanLoadMore = true;
	private boolean mLoading = false;
	private boolean mRefreshing = false;
	private float mDownY = -1; // 开始下拉时手指的位置，-1表示不在下拉
	private boolean mPulling = false;

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.singlelayout_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.singlelayout_header_text);
		// Read from the layout before being set to 0, so the height in the layout XML is the pull
		// distance needed to refresh.
		mHeaderHeight = mHeaderText.getLayoutParams().height;
		setHeaderHeight(0);
		// Added in the constructor, before any adapter can be set, and marked not selectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.singlelayout_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.singlelayout_footer_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.singlelayout_footer_progress);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click goes through the same guards as auto load, so a click while loading or
				// with no more data does nothing.
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 滑到底时是否自动加载。切换时结束还在显示的加载状态（比如没有网络时调用方关掉自动加载，底部变回“点击加载更多”） */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		// Clears mLoading even in the middle of a load; a later onLoadMoreComplete from that load
		// only resets it again.
		mLoading = false;
		updateFooter();
	}

	/** 是否还有更多数据可加载；重新可以加载时，已移除的底部会加回来 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// The count check keeps the footer from being added twice.
		if (canLoadMore && getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
		}
		updateFooter();
	}

	/** 移除加载更多的底部，之后不再加载更多 */
	public void removeFooter() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(mFooterView);
		}
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		updateFooter();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderText.setText(R.string.singlelayout_pull_refresh);
	}

	private void loadMore() {
		// mLoading is set before the listener runs, so a second trigger during the load returns
		// here.
		if (mLoadMoreListener == null || !mCanLoadMore || mLoading || mRefreshing || getFooterViewsCount() == 0) {
			return;
		}
		mLoading = true;
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	private void updateFooter() {
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
		if (mLoading) {
			mFooterText.setText(R.string.singlelayout_loading);
		} else if (!mCanLoadMore) {
			mFooterText.setText(R.string.singlelayout_no_more);
		} else {
			mFooterText.setText(R.string.singlelayout_click_more);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停下时最后一行（底部）露出来了
		if (scrollState == SCROLL_STATE_IDLE && mAutoLoadMore && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private boolean isAtTop() {
		// An empty list counts as being at the top, but a first row scrolled under the top padding
		// does not.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 头部的高度（ListView把高度0当成自适应，所以改的是头部里文字的高度） */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderText.getLayoutParams();
		lp.height = height;
		mHeaderText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press below the top leaves mDownY at -1, so no pull is tracked until a move finds
			// the list at the top.
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// 先向上滑过内容再回到顶部继续下拉，也从回到顶部的地方开始算
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			// The halving uses integer division: a 250 px drag gives 125, so with mHeaderHeight
			// 100 the header shows the release text, while a 150 px drag gives 75 and keeps the
			// pull text.
			int pull = mDownY < 0 ? 0 : (int) (ev.getY() - mDownY) / PULL_RATIO;
			if (pull > 0) {
				if (!mPulling) {
					// 开始下拉：让ListView放弃这次按下（不会当成点击）
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// Passing ACTION_CANCEL to the list clears its press state, so the item under
					// the finger is not clicked.
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderHeight(pull);
				mHeaderText.setText(pull >= mHeaderHeight ? R.string.singlelayout_release_refresh : R.string.singlelayout_pull_refresh);
				// Returning true without calling super stops the list from scrolling while the
				// header is pulled.
				return true;
			}
			if (mPulling) {
				// 又推回顶部以上：收起头部
				setHeaderHeight(0);
				// mPulling stays true, so moving down again resumes the pull from the same mDownY.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mPulling) {
				mPulling = false;
				// Only ACTION_UP can start a refresh, and a cancelled gesture always collapses the
				// header. The header's current height is compared with the full height to decide.
				if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderText.getLayoutParams().height >= mHeaderHeight) {
					mRefreshing = true;
					// The header stays fully open until onRefreshComplete, and mRefreshing sends
					// later touches straight to super.
					setHeaderHeight(mHeaderHeight);
					mHeaderText.setText(R.string.singlelayout_refreshing);
					mRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
