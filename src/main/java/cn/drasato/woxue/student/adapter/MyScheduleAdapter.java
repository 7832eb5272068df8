/*
 * Feeds an expandable list where each group is one day and its children are that day's lessons,
 * and also fills the list's pinned date header. Collapsed days are kept in a set of group
 * positions owned by the caller. getChildrenCount reports zero for those days, so hiding a day
 * needs only a redraw, not a collapseGroup call. Clicking the pinned header toggles that day in
 * the set and redraws. getGroupView and the pinned header share configurePinnedHeader, so both
 * show the same date and weekday.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyScheduleInfo;
import cn.drasato.woxue.student.view.stickloadrefresh.MoMoRefreshExpandableList;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 课程表的adapter: 每天一组, 组下是当天的课; 点悬停的日期头可收起/展开那一天
 */
public class MyScheduleAdapter extends BaseExpandableListAdapter implements
		MoMoRefreshExpandableList.PinnedHeaderAdapter {
	private ArrayList<MyScheduleInfo> dataList;
	private LayoutInflater flater;
	/** 日期是否带年份（课表跨到下一年） */
	private boolean isSecondYear;
	/** 收起的天（组的位置） */
	private HashSet<Integer> set;

	public MyScheduleAdapter(Context context, ArrayList<MyScheduleInfo> dataList,
			boolean isSecondYear, HashSet<Integer> set) {
		this.dataList = dataList;
		this.isSecondYear = isSecondYear;
		this.set = set;
		flater = LayoutInflater.from(context);
	}

	/**
	 * 课的总数（加载更多时作为 offset）
	 */
	public int getCount() {
		// Counts every lesson, collapsed days included; days of 2 and 3 lessons give 5.
		int count = 0;
		for (MyScheduleInfo info : dataList) {
			count += info.getLessons().size();
		}
		return count;
	}

	/**
	 * 收起或展开悬停日期头所在的那一天
	 */
	public void onPinnedHeaderClick(int groupPosition) {
		// Set.remove returns false when the position was absent, so this one call either expands a
		// collapsed day or collapses an open one.
		if (!set.remove(groupPosition)) {
			set.add(groupPosition);
		}
		notifyDataSetChanged();
	}

	@Override
	public void configurePinnedHeader(View header, int groupPosition) {
		// Without the year flag the date drops its first five characters, which removes the year
		// and its separator from a year-first date; with the flag the full text is shown.
		MyScheduleInfo info = dataList.get(groupPosition);
		((TextView) header.findViewById(R.id.schedule_day_date)).setText(
				isSecondYear ? info.getDate() : info.getDate().substring(5));
		((TextView) header.findViewById(R.id.schedule_day_week)).setText(info.getWeek());
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returning zero for a collapsed day hides its lessons while the day's group row stays.
		return set.contains(groupPosition) ? 0 : dataList.get(groupPosition).getLessons().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getLessons().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across days and hasStableIds is false, so these ids are not used to
		// track rows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = flater.inflate(R.layout.include_class_header, parent, false);
		}
		// Reuses the header binding so a group row and the pinned header always match.
		configurePinnedHeader(convertView, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder vh;
		// The ViewHolder caches the three TextViews in the row tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.item_schedule_lesson, parent, false);
			vh = new ViewHolder();
			vh.tv_time = (TextView) convertView.findViewById(R.id.schedule_lesson_time);
			vh.tv_name = (TextView) convertView.findViewById(R.id.schedule_lesson_name);
			vh.tv_place = (TextView) convertView.findViewById(R.id.schedule_lesson_place);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyScheduleInfo.Lesson lesson = dataList.get(groupPosition).getLessons().get(childPosition);
		vh.tv_time.setText(lesson.getStartTime() + " ~ " + lesson.getEndTime());
		vh.tv_name.setText(lesson.getClassName());
		vh.tv_place.setText(lesson.getAddress() + "  " + lesson.getTeacherName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Lessons are display only; taps on a child row are not selectable.
		return false;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_name;
		TextView tv_place;
	}
}
