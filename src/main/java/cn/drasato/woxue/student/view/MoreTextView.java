/*
 * Each click toggles the text between a 5-line limit and no limit, then notifies the optional
 * callback.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 长文字先显示前几行，点一下展开全文，再点收起；展开或收起后调用 ClickCallBack
 */
public class MoreTextView extends TextView implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 5;
    private boolean expanded;
    private ClickCallBack callBack;

    public interface ClickCallBack {
        void afterClick();
    }

    public MoreTextView(Context context) {
        this(context, null);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts collapsed. The view registers itself as its own click listener, so a later
        // setOnClickListener would replace the toggle.
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    public void setCallBack(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the line limit.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (callBack != null) {
            callBack.afterClick();
        }
    }
}
