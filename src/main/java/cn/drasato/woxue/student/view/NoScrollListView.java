/*
 * A ListView that, unless setIsMeasure(false) is called, measures tall enough to show every row
 * instead of scrolling.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView, 高度按全部条目展开 (用于嵌在ScrollView或对话框中)
 */
public class NoScrollListView extends ListView {
	private boolean isMeasure = true;

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 是否按全部条目展开高度 (默认展开) */
	public void setIsMeasure(boolean isMeasure) {
		this.isMeasure = isMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isMeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits
		// store the mode; with AT_MOST, ListView sums the heights of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
