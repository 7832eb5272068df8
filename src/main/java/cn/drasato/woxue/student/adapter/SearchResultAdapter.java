/*
 * Shows class search results as rows of name, first teacher, address and yen-prefixed fee. Until
 * results arrive the list is null and the adapter reports zero rows.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.ClassesItem;

import java.util.List;

/**
 * 搜课结果列表的adapter; 结果未到时列表为 null
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<ClassesItem> dataList;
	private LayoutInflater flater;

	public SearchResultAdapter(Context context, List<ClassesItem> dataList) {
		this.context = context;
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Null means no results yet; zero rows keep getItem and getView from being called.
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
			// Only new rows are inflated; recycled rows have all four texts rewritten.
			convertView = flater.inflate(R.layout.item_search_result, null);
		}
		// The teacher text is the first teacher's name, or empty when the class has no teachers.
		ClassesItem item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.item_search_result_name)).setText(item.getClassName());
		((TextView) convertView.findViewById(R.id.item_search_result_teacher)).setText(
				item.getTeachers().size() == 0 ? "" : item.getTeachers().get(0).getTeacherName());
		((TextView) convertView.findViewById(R.id.item_search_result_address)).setText(item.getClassAddress());
		((TextView) convertView.findViewById(R.id.item_search_result_fee)).setText("￥" + item.getFee());
		return convertView;
	}
}
