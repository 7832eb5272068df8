/*
 * Lists the classes of one order, each row showing the class name, the unit price with a ￥ prefix
 * and the class code. A null list counts as empty.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.OrderItems;

import java.util.List;

/**
 * 订单详情中的班级行：班级名称、单价、班级编号
 */
public class MyOrderDetailAdapter extends BaseAdapter {
	private List<OrderItems> dataList;
	private LayoutInflater flater;

	public MyOrderDetailAdapter(Context context, List<OrderItems> dataList, String orderstate) {
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			// No holder is kept: each bind looks up the three TextViews again, and a reused row is
			// simply overwritten with this position's class.
			convertView = flater.inflate(R.layout.item_order_class, null);
		}
		OrderItems item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.item_order_class_name)).setText(item.getClassName());
		((TextView) convertView.findViewById(R.id.item_order_class_price)).setText("￥" + item.getUnitPrice());
		((TextView) convertView.findViewById(R.id.item_order_class_info)).setText(item.getClassCode());
		return convertView;
	}
}
