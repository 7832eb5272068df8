/*
 * A list that grows a blank header row as the user drags down from the very top, and turns a long
 * enough drag into a refresh request. The touch handler records where a drag began and resizes the
 * header while the finger moves. On release it either holds the header open and calls the refresh
 * listener, or collapses it and calls the cancel listener. onRefreshComplete closes the header
 * again. A fixed footer row is added below the items and can be removed once.
 */
package cn.drasato.woxue.student.view.stickloadrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.drasato.woxue.student.R;

/**
 * 下拉刷新的列表: 在顶部下拉, 拉过刷新高度松手即刷新, 不到就取消; 底部有"加载更多"
 */
public class MoMoRefreshListView extends HandyListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	private OnRefreshListener onRefreshListener;
	private OnCancelListener onCancelListener;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mRefreshHeight;
	/**
	 * -1 means no pull is being tracked; any value of 0 or more is the Y of the DOWN event that
	 * started one.
	 */
	private float mStartY = -1;
	private boolean mRefreshing = false;

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 120 at density 2.0. It serves both as the release threshold
		// and as the height held while refreshing.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Height 0 hides the row until a pull; false makes it unselectable.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mRefreshHeight);
		mFooter.setText(R.string.stick_load_more);
		addFooterView(mFooter, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/** 刷新结束, 收起头部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	/** 去掉底部的"加载更多" */
	public void remvoeFooterView() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(mFooter);
		}
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
				// A pull only starts when the list is scrolled fully up and no refresh is running,
				// so a second pull cannot begin during a refresh.
				mStartY = atTop && !mRefreshing ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the finger travel: moving 300 px down gives a 150 px header, past a 120 px
				// threshold, so the release text shows.
				int pull = (int) ((ev.getY() - mStartY) / 2);
				if (mStartY >= 0 && pull > 0) {
					setHeaderHeight(pull);
					mHeader.setText(pull >= mRefreshHeight ? R.string.stick_refresh_release : R.string.stick_refresh_pull);
					// Consumed without calling super, so the list itself does not scroll while the
					// header is being pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int pulled = mHeader.getLayoutParams().height;
				if (mStartY >= 0 && pulled > 0) {
					mStartY = -1;
					// A CANCEL with the header past the threshold still collapses it instead of
					// refreshing.
					if (pulled >= mRefreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
						mRefreshing = true;
						setHeaderHeight(mRefreshHeight);
						mHeader.setText(R.string.stick_refreshing);
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
						if (onCancelListener != null) {
							onCancelListener.onCancel();
						}
					}
					// Handing the event on as CANCEL ends the list's own touch handling, so the
					// release is not taken as a tap on a row.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				mStartY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
