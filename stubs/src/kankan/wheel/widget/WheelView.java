/*
 * Stand-in for the kankan android-wheel library (not served here): a plain View that draws the
 * visible items around the current one (current one in the middle, darker). A tap above the middle
 * steps to the previous item, a tap below it to the next one. Changing the current item notifies
 * the OnWheelChangedListeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Draws the adapter's texts for up to visibleItems rows, one fixed-height row each, centred on the
 * current item, which is drawn black in the middle. setCurrentItem ignores an empty adapter, an
 * out-of-range index and the index already current, and otherwise notifies listeners in the order
 * they were added.
 */
public class WheelView extends View {
	private static final int ITEM_HEIGHT_DP = 36;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		setClickable(true);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || index < 0 || index >= count || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int itemHeight() {
		return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Unlike the library's wheel, dragging and flinging do not scroll here: only where the finger
	 * lifts counts, stepping one item up or down, and a lift inside the middle row changes
	 * nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getY() < getHeight() / 2f - itemHeight() / 2f) {
				setCurrentItem(currentItem - 1);
			} else if (event.getY() > getHeight() / 2f + itemHeight() / 2f) {
				setCurrentItem(currentItem + 1);
			}
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(i);
			if (text == null) {
				continue;
			}
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			float y = centerY + (i - currentItem) * itemHeight
					- (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text.toString(), x, y, paint);
		}
	}
}
