/*
 * Lists a teacher's classes, each row with name, date, address, yen-prefixed fee and registration
 * status name. The list and inflater are final, so the adapter always shows the list it was built
 * with. Changes inside that list show after a redraw.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.TeacherClassEntity;

import java.util.List;

/**
 * 老师详情里的班级列表
 */
public class TeacherClassAdapter extends BaseAdapter {
    private final List<TeacherClassEntity> dataList;
    private final LayoutInflater flater;

    public TeacherClassAdapter(Context context, List<TeacherClassEntity> dataList) {
        this.dataList = dataList;
        flater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Expects a non-null list; an empty list gives no rows.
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
        // Inflates against the parent without attaching, so the row's layout params apply; a
        // recycled row is reused as it is.
        View view = convertView != null ? convertView : flater.inflate(R.layout.item_teacherclass, parent, false);
        TeacherClassEntity entity = dataList.get(position);
        ((TextView) view.findViewById(R.id.teacherclass_name)).setText(entity.getClassName());
        ((TextView) view.findViewById(R.id.teacherclass_date)).setText(entity.getClassDate());
        ((TextView) view.findViewById(R.id.teacherclass_address)).setText(entity.getClassAddress());
        ((TextView) view.findViewById(R.id.teacherclass_fee)).setText("￥" + entity.getFee());
        ((TextView) view.findViewById(R.id.teacherclass_status)).setText(entity.getRegistStatusName());
        return view;
    }
}
