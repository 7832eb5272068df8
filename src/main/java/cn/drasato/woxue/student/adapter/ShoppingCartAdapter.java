/*
 * Lists shopping-cart classes with a check icon per row and keeps the checked state in a list
 * parallel to the items by position. Tapping a row's icon flips its flag, redraws the list and
 * then tells the handler which class was checked or unchecked. setSelectAll sets every flag and
 * redraws but sends no message. The check list is sized from the items at construction.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.ShoppingCartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表的adapter
 * 勾选/取消一个班级时向handler发送消息: what=0 选中, what=1 取消选中, obj=classCode
 */
public class ShoppingCartAdapter extends BaseAdapter {
	private Context context;
	private List<ShoppingCartItem> dataList;
	private Handler handler;
	private LayoutInflater flater;
	/**
	 * Holds one flag per item position, all false at construction; its size follows the item list
	 * only as it was then.
	 */
	private List<Boolean> selectList = new ArrayList<Boolean>();

	public ShoppingCartAdapter(Context context, List<ShoppingCartItem> dataList,
			Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		flater = LayoutInflater.from(context);
		for (int i = 0; i < dataList.size(); i++) {
			selectList.add(false);
		}
	}

	/**
	 * 全选或全不选
	 */
	public void setSelectAll(boolean isSelectAll) {
		// Redraws so every visible icon matches, with no handler message per item.
		for (int i = 0; i < selectList.size(); i++) {
			selectList.set(i, isSelectAll);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_shopping_cart, null);
			vh = new ViewHolder();
			vh.iv_check = (ImageView) convertView
					.findViewById(R.id.item_shopping_cart_check);
			vh.tv_className = (TextView) convertView
					.findViewById(R.id.item_shopping_cart_class_name);
			vh.tv_classCode = (TextView) convertView
					.findViewById(R.id.item_shopping_cart_class_code);
			vh.tv_schoolName = (TextView) convertView
					.findViewById(R.id.item_shopping_cart_school_name);
			vh.tv_fee = (TextView) convertView
					.findViewById(R.id.item_shopping_cart_fee);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ShoppingCartItem item = dataList.get(position);
		vh.tv_className.setText(item.getClassName());
		vh.tv_classCode.setText(item.getClassCode());
		vh.tv_schoolName.setText(item.getSchoolName());
		vh.tv_fee.setText("￥" + item.getFee());
		// The icon reflects the flag for this position, so a recycled row never keeps the previous
		// row's state.
		vh.iv_check.setImageResource(selectList.get(position) ? R.drawable.check_icon_true
				: R.drawable.check_icon_false);
		// Reattached on every bind, capturing this position and item so a recycled icon acts on
		// the row it now shows.
		vh.iv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips and the list redraws before the message goes out, so the icon
				// changes at once whatever the handler does.
				boolean isSelect = !selectList.get(position);
				selectList.set(position, isSelect);
				notifyDataSetChanged();
				// obtainMessage sets this handler as the target; the message is handled later on
				// the handler's looper thread, not inside this click.
				Message msg = handler.obtainMessage();
				msg.what = isSelect ? 0 : 1;
				msg.obj = item.getClassCode();
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_check;
		TextView tv_className;
		TextView tv_classCode;
		TextView tv_schoolName;
		TextView tv_fee;
	}
}
