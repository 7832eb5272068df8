/*
 * A LinearLayout with no added layout behavior; it only nests KeyBordStateListener, whose
 * stateChange passes a keyboard state as an int.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 网页内容的外层布局，可通知软键盘状态的变化
 */
public class LinearLayoutView extends LinearLayout {

	public LinearLayoutView(Context context) {
		super(context);
	}

	public LinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 软键盘状态监听
	 */
	public interface KeyBordStateListener {
		void stateChange(int state);
	}
}
