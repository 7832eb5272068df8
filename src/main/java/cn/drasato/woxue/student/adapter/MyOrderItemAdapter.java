/*
 * Shows the classes of one order as list rows. Each row has the class name, a yen-prefixed price
 * and one creation time shared by the whole order. The rows are built from a list held by
 * reference and recycled by the list view.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyOrderItem;

import java.util.List;

/**
 * 订单列表中一个订单的班级行：班级名称、价格、下单时间
 */
public class MyOrderItemAdapter extends BaseAdapter {
	private List<MyOrderItem> dataList;
	/**
	 * One order-level time, given at construction and shown unchanged on every row.
	 */
	private String createTime;
	private LayoutInflater flater;

	public MyOrderItemAdapter(Context context, List<MyOrderItem> dataList, String createTime) {
		this.dataList = dataList;
		this.createTime = createTime;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so the list view never asks getItem or getView for a
		// position.
		return dataList == null ? 0 : dataList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled one just has its three texts overwritten.
			convertView = flater.inflate(R.layout.item_order_class, null);
		}
		MyOrderItem item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.item_order_class_name)).setText(item.getClassName());
		((TextView) convertView.findViewById(R.id.item_order_class_price)).setText("￥" + item.getPrice());
		((TextView) convertView.findViewById(R.id.item_order_class_info)).setText(createTime);
		return convertView;
	}
}
