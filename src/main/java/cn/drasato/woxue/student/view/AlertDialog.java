/*
 * A platform alert dialog preset with a single positive button labelled from R.string.confirm;
 * with no listener, a tap just closes it.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;

import cn.drasato.woxue.student.R;

/**
 * 只有一个确定按钮的提示框 (setMessage 后 show)
 */
public class AlertDialog extends android.app.AlertDialog {

	public AlertDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (OnClickListener) null);
	}
}
