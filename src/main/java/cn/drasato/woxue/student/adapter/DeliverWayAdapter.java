/*
 * Lists delivery methods with name and fee and draws a check icon on at most one row, the position
 * held in selectPosition. It starts at -1, so no row is checked until setItemSelect is called; the
 * adapter itself does not listen for taps.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.DeliverWayItem;

import java.util.List;

/**
 * 配送方式列表的adapter, 选中的条目打勾
 */
public class DeliverWayAdapter extends BaseAdapter {
	private Context context;
	private List<DeliverWayItem> dataList;
	private LayoutInflater flater;
	/**
	 * An index into dataList, not an item id; -1 matches no row, and after the list changes the
	 * check stays on the same index.
	 */
	private int selectPosition = -1;

	public DeliverWayAdapter(Context context, List<DeliverWayItem> dataList) {
		this.context = context;
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
	}

	/**
	 * 设置选中的条目
	 */
	public void setItemSelect(int position) {
		// Any int is accepted; a value outside 0 to count-1 simply checks no row.
		selectPosition = position;
		notifyDataSetChanged();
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_deliver_way, null);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.item_deliver_way_name);
			vh.tv_fees = (TextView) convertView
					.findViewById(R.id.item_deliver_way_fees);
			vh.iv_check = (ImageView) convertView
					.findViewById(R.id.item_deliver_way_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DeliverWayItem item = dataList.get(position);
		vh.tv_name.setText(item.getName());
		vh.tv_fees.setText("￥" + item.getFees());
		// The icon is set for every row, checked or not, so a reused row never keeps a stale
		// check.
		vh.iv_check.setImageResource(position == selectPosition ? R.drawable.check_icon_true
				: R.drawable.check_icon_false);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_fees;
		ImageView iv_check;
	}
}
