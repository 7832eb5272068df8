/*
 * Stand-in for the zcw ToggleButton library (not served here): a small on/off switch view. A tap
 * or toggle() flips it and tells the listener; setToggleOn()/setToggleOff() set it silently.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rounded track, green when on, grey when off, with a white knob at the matching end. A
 * tap calls toggle, which flips the state and tells the listener, while setToggleOn and
 * setToggleOff change it without telling anyone.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(toggleOn ? 0xff4cd864 : 0xffdadbda);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(toggleOn ? w - r : r, r, r - 2, paint);
    }
}
