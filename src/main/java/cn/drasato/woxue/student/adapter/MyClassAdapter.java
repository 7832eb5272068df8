/*
 * Flattens the grouped classes into one row list for the sticky-headers list. collect walks the
 * groups in order, filling items with each class and groupOfItem with that class's group index at
 * the same position. getHeaderId returns that index, so consecutive rows of one group share a
 * header, and getHeaderView shows the group title. notifyDataSetChanged is overridden to recollect
 * first, so changes to the groups list show up once it is called. Tapping a row puts the class in
 * the host's sendBundle, opens ClassTeacherMessageHistoryActivity and removes the key.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.ClassTeacherMessageHistoryActivity;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.bean.MyClassList;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 我的班级列表的adapter：各组的组名为悬停的头，其下每条显示班级名称和班号，点击打开该班的消息记录
 */
public class MyClassAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private List<MyClassList> groups;
	private List<MyClassItem> items = new ArrayList<MyClassItem>();
	/**
	 * Parallel to items: the same length, and groupOfItem.get(i) is the group index of
	 * items.get(i).
	 */
	private List<Integer> groupOfItem = new ArrayList<Integer>();
	private LayoutInflater flater;

	public MyClassAdapter(Context context, ArrayList<MyClassList> groups) {
		this.context = context;
		this.groups = groups;
		flater = LayoutInflater.from(context);
		collect();
	}

	/** 各组的班级依次排成一列，并记下每条所在的组 */
	private void collect() {
		// Clearing first lets collect run again without duplicating rows. Example: groups [A with
		// 2 classes, B with 1] give items [a1, a2, b1] and groupOfItem [0, 0, 1].
		items.clear();
		groupOfItem.clear();
		for (int g = 0; g < groups.size(); g++) {
			for (MyClassItem item : groups.get(g).getClasses()) {
				items.add(item);
				groupOfItem.add(g);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before super notifies, so the list view reads the new counts and headers.
		collect();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_my_class, parent, false);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.item_my_class_name);
			vh.tv_code = (TextView) convertView.findViewById(R.id.item_my_class_code);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MyClassItem item = items.get(position);
		vh.tv_name.setText(item.getClassName());
		vh.tv_code.setText(item.getClassCode());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) context).sendBundle.putSerializable("MyClassItem", item);
				((BaseActivity) context).pullInActivity(ClassTeacherMessageHistoryActivity.class);
				((BaseActivity) context).sendBundle.remove("MyClassItem");
			}
		});
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_my_class_header, parent, false);
		}
		((TextView) convertView).setText(groups.get(groupOfItem.get(position)).getTitle());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal ids mark rows of one group; an empty group adds no rows and so gets no header.
		return groupOfItem.get(position);
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_code;
	}
}
