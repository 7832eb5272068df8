/*
 * Keeps every group of an expandable list open and paints a copy of the current group's header
 * pinned over the top edge. Groups are expanded when an adapter is set and again, posted, after
 * each data change. Group taps are consumed, so nothing collapses. After each layout and each
 * scroll, the adapter refills the pinned view for the first visible group, and it is then measured
 * and laid out. dispatchDraw paints it over the rows.
 */
package cn.drasato.woxue.student.view.stickloadrefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组下拉刷新列表: 各组总是展开, 顶部悬停当前组的组头（setPinnedHeaderView）
 */
public class MoMoRefreshExpandableList extends MoMoRefreshListView {

	/** 悬停组头的内容由adapter填写 */
	public interface PinnedHeaderAdapter {
		void configurePinnedHeader(View header, int groupPosition);
	}

	/**
	 * Null until setPinnedHeaderView is called; while it is null, nothing is pinned.
	 */
	private View mHeaderView;
	private boolean mHeaderViewVisible = false;

	private final DataSetObserver expandObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Posted so the expansion runs after the change notification that triggered it has
			// been delivered, not inside it.
			post(new Runnable() {
				@Override
				public void run() {
					expandAll();
				}
			});
		}
	};

	public MoMoRefreshExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true marks the click as handled, so the list skips its own
				// expand/collapse toggle.
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		adapter.registerDataSetObserver(expandObserver);
		expandAll();
	}

	private void expandAll() {
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
			if (!isGroupExpanded(i)) {
				expandGroup(i);
			}
		}
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public boolean ismHeaderViewVisible() {
		return mHeaderViewVisible;
	}

	/** 第一个可见项所在的组，可见的是列表头部时为 -1 */
	public int getFirstItemPosition() {
		return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
	}

	private void configureHeaderView() {
		// Precondition: once a pinned view is set, the adapter must implement PinnedHeaderAdapter,
		// or the cast below throws ClassCastException. While the refresh header row is the first
		// visible row, the group is -1 and nothing is drawn.
		int group = mHeaderView == null ? -1 : getFirstItemPosition();
		mHeaderViewVisible = group >= 0;
		if (mHeaderViewVisible) {
			((PinnedHeaderAdapter) getExpandableListAdapter()).configurePinnedHeader(mHeaderView, group);
			// Width is forced to the list's width; height is whatever the view asks for.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Before the first layout the width is 0, so measuring here would give a zero-width
		// header; onLayout covers that case instead.
		if (getWidth() > 0) {
			configureHeaderView();
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them; it always sits at y 0 and is not pushed
			// aside by the next group's row.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
