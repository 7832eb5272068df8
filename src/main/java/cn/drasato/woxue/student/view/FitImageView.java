/*
 * Sizes an image view from the dp limits set by setMaxValueInDp. With both limits set it measures
 * as a fixed box. Otherwise it measures as the drawable scaled to the height limit, shrunk again
 * if needed to fit the available width.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片比例显示、宽高不超过给定值（dp，0 为不限）的图片
 */
public class FitImageView extends ImageView {
    private int maxWidth;
    private int maxHeight;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setMaxValueInDp(int maxW, int maxH) {
        float density = getResources().getDisplayMetrics().density;
        maxWidth = (int) (maxW * density + 0.5f);
        maxHeight = (int) (maxH * density + 0.5f);
        // 宽高都给定时是固定大小的方格，只给高度时按图片比例
        setScaleType(maxW > 0 && maxH > 0 ? ScaleType.CENTER_CROP : ScaleType.FIT_START);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With both limits set, the box ignores the parent's measure specs and the drawable's
        // shape.
        if (maxWidth > 0 && maxHeight > 0) {
            setMeasuredDimension(maxWidth, maxHeight);
            return;
        }
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // With no usable drawable the view is a maxHeight square, which is 0 x 0 when no limit
            // was set.
            setMeasuredDimension(maxHeight, maxHeight);
            return;
        }
        float scale = (float) maxHeight / d.getIntrinsicHeight();
        int width = (int) (d.getIntrinsicWidth() * scale);
        int available = MeasureSpec.getSize(widthMeasureSpec);
        // Example: maxHeight 200 px and a 400 x 300 drawable give 266 x 200; if only 200 px of
        // width is available, scale drops to 0.5 and the result is 200 x 150.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > available) {
            scale = (float) available / d.getIntrinsicWidth();
            width = available;
        }
        setMeasuredDimension(width, (int) (d.getIntrinsicHeight() * scale));
    }
}
