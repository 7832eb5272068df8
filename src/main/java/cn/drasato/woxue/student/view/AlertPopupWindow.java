/*
 * Popup window built from one inflated layout, holding a message button, an action button and a
 * cancel button whose texts and colors come from the constructor. Cancel, and a release above the
 * pop_layout region, dismiss the window; the other two buttons pass their clicks to the caller's
 * listener.
 */
package cn.drasato.woxue.student.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.drasato.woxue.student.R;


public class AlertPopupWindow extends PopupWindow {

	private Button btn_OnClick;
	private Button btn_cancel;
	private View mMenuView;
	private Button BtnOrTitle;
	/**
	 * itemsOnClick is shared by the message and action buttons, so it must tell them apart by view
	 * id. Cancel is handled here and never reaches it.
	 */
	public AlertPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			String alertMessage, int alertMessageColor, String onClickMessage,int onClickMessageColor, int cancleTextColor) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog_changephoto, null);
		BtnOrTitle = (Button) mMenuView.findViewById(R.id.btnOrTitle);
		BtnOrTitle.setText(alertMessage);
		BtnOrTitle.setTextColor(alertMessageColor);
		
		btn_OnClick = (Button) mMenuView.findViewById(R.id.btn_OnClick);
		btn_OnClick.setText(onClickMessage);
		btn_OnClick.setTextColor(onClickMessageColor);
		
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_cancel.setTextColor(cancleTextColor);
		
		// ▼取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		BtnOrTitle.setOnClickListener(itemsOnClick);
		btn_OnClick.setOnClickListener(itemsOnClick);
		
        // 设置弹窗的宽 高
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes touches and key input away from the activity while shown.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // ▼实现点击窗口外部，窗口消失   
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
        // ▼判断是否点击在窗口外部
		int height = mMenuView.findViewById(R.id.pop_layout).getTop();
		// y is relative to mMenuView; a release above pop_layout's top offset counts as outside
		// and dismisses the window.
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
		   if (y < height) {
		    dismiss();
		   }
		  }
		  // Returns true for every event, so the root consumes all touches that reach it, whether
		  // or not they dismiss.
		  return true;
	     }
		});
	}
}
