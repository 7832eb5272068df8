/*
 * Registers itself as its own scroll listener. On each scroll it reports changes in the
 * back-to-top button's visibility, and asks once for more rows when the last row comes into view.
 */
package cn.drasato.woxue.student.view.stickloadrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 列表的滚动提醒: 滚到底部时加载更多, 滚离第一屏/回到第一屏时显示/隐藏"回到顶部"
 */
public class HandyListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnRefreshBottomListener {
		void onRefreshBottom();
	}

	public interface OnScrollTopListener {
		void onScrollTop();

		void onScrollHide();
	}

	public OnRefreshBottomListener onRefreshBottomListener;
	public OnScrollTopListener onScrollTopListener;
	/** 为 true 时滚到底部不再加载更多（没有更多了，或正在加载）；加载更多开始时置为 true */
	public boolean mIsLoadBottom = false;
	/**
	 * Holds the last reported state, so onScrollTop and onScrollHide fire only when it flips.
	 */
	private boolean mTopShown = false;

	public HandyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Shows the button once more than a screen of rows has scrolled away: first 12 with 10
		// visible shows it.
		boolean showTop = firstVisibleItem > visibleItemCount;
		if (onScrollTopListener != null && showTop != mTopShown) {
			mTopShown = showTop;
			if (showTop) {
				onScrollTopListener.onScrollTop();
			} else {
				onScrollTopListener.onScrollHide();
			}
		}
		// 只在列表超过一屏且最后一项露出时加载
		if (onRefreshBottomListener != null && !mIsLoadBottom && visibleItemCount < totalItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the call so later scroll events do not request again; the owner must
			// reset it to false to allow the next load. Example: 30 rows with first 20 and 10
			// visible triggers it.
			mIsLoadBottom = true;
			onRefreshBottomListener.onRefreshBottom();
		}
	}
}
