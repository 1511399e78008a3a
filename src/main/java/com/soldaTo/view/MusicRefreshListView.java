/*
 * Watches touches for a pull down that starts while the first row is on screen; all other touch
 * handling is left to the parent list.
 */
package com.soldaTo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新列表: 在顶部下拉头部松开后回调onRefresh
 */
public class MusicRefreshListView extends AutoListView {

	private static final int PULL_DISTANCE_DP = 60;
	/**
	 * -1 marks a gesture that did not start at the top, which disables the refresh check on
	 * release.
	 */
	private float startY = -1;

	public MusicRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - startY;
			// The threshold is 60 dp in pixels: at density 2 the finger must move down more than
			// 120 px.
			if (startY >= 0 && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
					&& onRefreshListener != null) {
				header.setText("刷新中...");
				onRefreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新后重新显示加载更多
	 */
	public void visisleMore() {
		onLoadComplete();
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshComplete() {
		header.setText("下拉刷新");
	}
}
