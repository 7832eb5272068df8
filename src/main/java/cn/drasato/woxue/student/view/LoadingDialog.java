/*
 * A dialog over R.layout.dialog_loading that shows the given text, passed as a string or a
 * resource id, and cannot be closed by tapping outside.
 */
package cn.drasato.woxue.student.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.drasato.woxue.student.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public enum LoadingType {
        LOADING
    }

    private final TextView mTextTv;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        mTextTv = (TextView) findViewById(R.id.loading_tv);
    }

    public void show(LoadingType type, String text) {
        mTextTv.setText(text);
        show();
    }

    public void show(LoadingType type, int textId) {
        show(type, getContext().getString(textId));
    }

    @Override
    public void dismiss() {
        // Dismissing only when showing makes extra or early dismiss calls do nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
