/*
 * Lists one row per subject, each holding a sub-view for every class that can be re-enrolled, with
 * a check icon, name, fee and an enrollment note. Selection lives in selectMap and notes in
 * enrollMap, both keyed by class code. Both survive row recycling because every bind rebuilds the
 * class views from these maps. A tap on a check icon flips that class, redraws the list and tells
 * the handler what changed. setSelectAll sets every class at once and sends no message.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.CheckEnrollItem;
import cn.drasato.woxue.student.bean.ClassesContinueItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 续班列表的adapter: 每个科目一行, 行内列出该科目可续报的班级
 * 勾选/取消一个班级时向handler发送消息: what=0 选中, what=1 取消选中, obj=classCode
 */
public class ContinueClassSubjectAdapter extends BaseAdapter {
	private Context context;
	private List<ClassesContinueItem> dataList;
	private Handler handler;
	private LayoutInflater flater;
	/**
	 * A code with no entry counts as not selected.
	 */
	private Map<String, Boolean> selectMap = new HashMap<String, Boolean>();
	/**
	 * setCheckEnroll only adds to this map and never clears it, so a later call keeps the notes
	 * for codes it does not mention.
	 */
	private Map<String, String> enrollMap = new HashMap<String, String>();

	public ContinueClassSubjectAdapter(Context context, List<ClassesContinueItem> dataList,
			Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		flater = LayoutInflater.from(context);
	}

	/**
	 * 全选或全不选
	 */
	public void setSelectAll(boolean isSelectAll) {
		for (ClassesContinueItem item : dataList) {
			for (ClassesContinueItem.ClassesEntity entity : item.getClasses()) {
				// A class code that appears under two subjects shares one entry, so both rows show
				// the same state.
				selectMap.put(entity.getClassCode(), isSelectAll);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 各班级能否续报的说明
	 */
	public void setCheckEnroll(List<CheckEnrollItem> checkEnrollItems) {
		for (CheckEnrollItem item : checkEnrollItems) {
			enrollMap.put(item.getClassCode(), item.getMessage());
		}
		notifyDataSetChanged();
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
			convertView = flater.inflate(R.layout.item_continue_class_subject, null);
		}
		ClassesContinueItem item = dataList.get(position);
		((TextView) convertView.findViewById(R.id.item_continue_subject_name)).setText(item.getSubjectName());
		LinearLayout ll_classes = (LinearLayout) convertView.findViewById(R.id.item_continue_classes_ll);
		// The row may be reused from another subject, so its old class views are cleared before
		// this subject's classes are added.
		ll_classes.removeAllViews();
		for (final ClassesContinueItem.ClassesEntity entity : item.getClasses()) {
			View classView = flater.inflate(R.layout.item_continue_class, ll_classes, false);
			// Boolean.TRUE.equals treats a missing entry (null) as false.
			final boolean isSelect = Boolean.TRUE.equals(selectMap.get(entity.getClassCode()));
			ImageView iv_check = (ImageView) classView.findViewById(R.id.item_continue_class_check);
			iv_check.setImageResource(isSelect ? R.drawable.check_icon_true : R.drawable.check_icon_false);
			((TextView) classView.findViewById(R.id.item_continue_class_name)).setText(entity.getClassName());
			((TextView) classView.findViewById(R.id.item_continue_class_fee)).setText("￥" + entity.getFee());
			String enroll = enrollMap.get(entity.getClassCode());
			((TextView) classView.findViewById(R.id.item_continue_class_enroll)).setText(enroll == null ? "" : enroll);
			iv_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSelect is the state captured at bind time; notifyDataSetChanged rebinds,
					// so the next tap sees the new value. Example: tapping an unchecked class
					// stores true and sends what 0.
					selectMap.put(entity.getClassCode(), !isSelect);
					notifyDataSetChanged();
					// obtainMessage takes a Message from the shared pool, already targeted at this
					// handler.
					Message msg = handler.obtainMessage();
					msg.what = isSelect ? 1 : 0;
					msg.obj = entity.getClassCode();
					handler.sendMessage(msg);
				}
			});
			ll_classes.addView(classView);
		}
		return convertView;
	}
}
