/*
 * Shows the feedback conversation, with time and text per message. A message counts as the user's
 * own when its user id equals the userId given to the constructor. Own messages are right-aligned
 * on the mine background colour, and others are left-aligned on white. setDataList swaps the whole
 * list and redraws.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.FeedbackItem;

import java.util.List;

/**
 * 意见反馈对话的adapter, 自己发的靠右, 学校的回复靠左
 */
public class FeedbackAdapter extends BaseAdapter {
	private List<FeedbackItem> dataList;
	private String userId;
	private LayoutInflater flater;

	public FeedbackAdapter(Context context, List<FeedbackItem> dataList, String userId) {
		this.dataList = dataList;
		this.userId = userId;
		flater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference rather than copying; null is allowed and shows an empty list.
	 */
	public void setDataList(List<FeedbackItem> dataList) {
		this.dataList = dataList;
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
			convertView = flater.inflate(R.layout.item_feedback, null);
			vh = new ViewHolder();
			vh.tv_time = (TextView) convertView.findViewById(R.id.item_feedback_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.item_feedback_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		FeedbackItem item = dataList.get(position);
		// equals is called on the constructor's userId, so that value must not be null; a null
		// item user id simply counts as not mine.
		boolean mine = userId.equals(item.getUserId());
		vh.tv_time.setText(item.getSendTime());
		vh.tv_content.setText(item.getContent());
		// Gravity and background are both set on every bind, so a recycled row does not keep the
		// other side's look.
		vh.tv_content.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		vh.tv_content.setBackgroundResource(mine ? R.color.feedback_mine_bg : R.color.white);
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_content;
	}
}
