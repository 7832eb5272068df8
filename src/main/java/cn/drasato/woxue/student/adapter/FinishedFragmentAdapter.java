/*
 * Lists paid orders, each with the paid state text, the total price and a nested list of its
 * classes. The shared order row layout is used with the pay button and the price-money view
 * hidden. Each order's classes are shown by a new MyOrderItemAdapter built from its items and
 * creation time.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyOrderDescribe;
import cn.drasato.woxue.student.view.NoScrollListView;

import java.util.List;

/**
 * 已完成（已支付）订单的行：状态、总价、班级行；没有支付按钮
 */
public class FinishedFragmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyOrderDescribe> dataList;
	private LayoutInflater flater;

	public FinishedFragmentAdapter(Context context, List<MyOrderDescribe> dataList) {
		mContext = context;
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
			convertView = flater.inflate(R.layout.item_order, null);
			// Hidden only when a row is first inflated; reused rows come from this adapter, so
			// they are already hidden.
			convertView.findViewById(R.id.order_item_pay).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_order_price_money).setVisibility(View.GONE);
		}
		MyOrderDescribe order = dataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_order_state)).setText(mContext.getString(R.string.me_order_paid));
		((TextView) convertView.findViewById(R.id.tv_order_money)).setText("￥" + order.getTotalPrice());
		((NoScrollListView) convertView.findViewById(R.id.classinfo_listview)).setAdapter(
				new MyOrderItemAdapter(mContext, order.getOrderItems(), order.getCreateTime()));
		return convertView;
	}
}
