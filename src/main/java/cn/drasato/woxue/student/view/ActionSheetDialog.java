/*
 * Builds a bottom sheet dialog in code. builder creates the window and the fixed cancel row,
 * addSheetItem queues items, and show turns the queue into white rows above the cancel row.
 * builder must run before setCancelable, setCanceledOnTouchOutside or show, because those use the
 * dialog and content layout it creates. A row click reports its 1-based position and closes the
 * dialog.
 */
package cn.drasato.woxue.student.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单: 条目从上到下编号 1..n, 最下面是"取消"
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout ll_content;
	/**
	 * Holds items in the order added; show reads it each time, so items added after one show
	 * appear on the next.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));

		ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		root.addView(ll_content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The cancel row sits in root, outside ll_content, so the clearing in show never removes
		// it; it only dismisses and calls no listener.
		TextView tv_cancel = createItemView("取消", Color.BLACK);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		cancelParams.topMargin = dp(8);
		root.addView(tv_cancel, cancelParams);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// Pins the dialog to the bottom edge at full width.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	public void show() {
		// Clearing first keeps repeated show calls from stacking duplicate rows.
		ll_content.removeAllViews();
		for (int i = 0; i < sheetItemList.size(); i++) {
			// Listeners get positions starting at 1: the first item added reports 1, the third
			// reports 3.
			final int index = i + 1;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = createItemView(sheetItem.name,
					Color.parseColor(sheetItem.color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
			// Rows after the first get a 1-pixel gap, and the grey root background shows through
			// it as a divider.
			params.topMargin = i == 0 ? 0 : 1;
			ll_content.addView(textView, params);
		}
		dialog.show();
	}

	private TextView createItemView(String text, int textColor) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(16);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.WHITE);
		return textView;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounding to nearest: at density 1.5, 7 dp is 10.5 and becomes 11
		// after adding 0.5 and casting.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color,
				OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		/**
		 * Each constant holds a hex color string that show parses with Color.parseColor.
		 */
		Blue("#037BFF"), Gray("#8F8F8F"), Red("#FD4A2E");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
