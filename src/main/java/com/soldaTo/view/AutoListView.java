/*
 * A list with a non-selectable text header and a footer of four states; showFooter leaves exactly
 * one of them visible. When scrolling stops with the last row (the footer) in view and no load is
 * running or finished, it shows the loading state, sets isLoading and calls onLoad. The owner must
 * then call onLoadComplete to allow the next load, or noMoreData to stop loading.
 */
package com.soldaTo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaTo.xiaoju.activity.R;

/**
 * 带头部与加载更多底部的列表: 头部占第0行,滚动到底部时回调onLoad,直到noMoreData()
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	protected OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	protected TextView header;
	private View more, loading, noData, loadFull;
	private boolean isLoading = false;
	private boolean isLoadFull = false;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		addHeaderView(header, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		more = footer.findViewById(R.id.more);
		loading = footer.findViewById(R.id.loading);
		noData = footer.findViewById(R.id.noData);
		loadFull = footer.findViewById(R.id.loadFull);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isLoading keeps repeated stops at the bottom from asking again while a load runs;
		// getCount includes the header and footer rows.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && onLoadListener != null
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			showFooter(loading);
			isLoading = true;
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 加载完成,可以继续加载
	 */
	public void onLoadComplete() {
		isLoading = false;
		isLoadFull = false;
		showFooter(more);
	}

	/**
	 * 没有更多数据,不再加载
	 */
	public void noMoreData() {
		isLoading = false;
		isLoadFull = true;
		// Counts data rows only: a list holding just its header and footer has 2 - 1 - 1 = 0, so
		// the no-data view is shown.
		showFooter(getCount() - getHeaderViewsCount() - getFooterViewsCount() > 0 ? loadFull : noData);
	}

	private void showFooter(View shown) {
		for (View v : new View[] { more, loading, noData, loadFull }) {
			v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
		}
	}
}
