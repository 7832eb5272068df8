/*
 * Lists the user's student numbers, each row showing the number and its school. The rows come from
 * the students of the MyCode passed in; a null MyCode or a null student list leaves the list
 * empty.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyCode;

import java.util.List;

/**
 * 我的学员号列表的adapter, 每条显示学员号和学校
 */
public class MyCodeAdapter extends BaseAdapter {
	private List<MyCode.Student> dataList;
	private LayoutInflater flater;

	public MyCodeAdapter(Context context, MyCode myCode) {
		// Read once here; a null MyCode gives a null list, which getCount reports as 0.
		this.dataList = myCode == null ? null : myCode.getStudents();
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_my_code, null);
			vh = new ViewHolder();
			vh.tv_code = (TextView) convertView.findViewById(R.id.item_my_code_code);
			vh.tv_school = (TextView) convertView.findViewById(R.id.item_my_code_school);
			// Views are found once per new row and kept in the tag, so reused rows skip the
			// lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyCode.Student item = dataList.get(position);
		vh.tv_code.setText(item.getStudentCode());
		vh.tv_school.setText(item.getSchoolName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_code;
		TextView tv_school;
	}
}
