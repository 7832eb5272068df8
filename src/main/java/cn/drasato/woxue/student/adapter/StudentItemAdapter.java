/*
 * Fills a grid of classmates in class details, one cell per student showing only the name. It uses
 * the same cell layout as the teacher grid.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.CourseDetails;

import java.util.List;

/**
 * 班级详情中课堂同学的格子
 */
public class StudentItemAdapter extends BaseAdapter {
	private Context context;
	private List<CourseDetails.StudentsEntity> dataList;
	private LayoutInflater flater;

	public StudentItemAdapter(Context context, List<CourseDetails.StudentsEntity> dataList) {
		this.context = context;
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Expects a non-null list; an empty one gives an empty grid.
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
			// Inflated only when no cell is recycled; the name is rewritten either way.
			convertView = flater.inflate(R.layout.item_course_person, null);
		}
		((TextView) convertView.findViewById(R.id.item_course_person_name)).setText(dataList.get(position).getStudentName());
		return convertView;
	}
}
