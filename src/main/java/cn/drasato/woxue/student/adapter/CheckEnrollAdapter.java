/*
 * Lists plain strings, one TextView per row, from the list given to the constructor. Rows are
 * reused when the list view offers one, and getItemId is just the position.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;

import java.util.ArrayList;

/**
 * 提交报名订单时提示的报名记录
 */
public class CheckEnrollAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<String> dataList;
	private LayoutInflater flater;

	public CheckEnrollAdapter(Context context, ArrayList<String> dataList) {
		this.context = context;
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_check_enroll, null);
		}
		// The lookup runs on every bind because no holder is kept; a reused row is refilled with
		// the text for this position.
		TextView tv_content = (TextView) convertView
				.findViewById(R.id.item_check_enroll_content);
		tv_content.setText(dataList.get(position));
		return convertView;
	}
}
