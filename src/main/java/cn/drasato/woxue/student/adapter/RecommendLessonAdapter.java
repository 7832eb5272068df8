/*
 * Lists recommended classes and forwards a tap on a row to a callback with the row position. Each
 * row shows date, name, room, time, a yen-prefixed price and an optional label chosen by the
 * entity's label flag. setData swaps the backing list without notifying, so the caller redraws the
 * list afterwards.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.RecommendLessonEntity;

import java.util.List;

/**
 * 推荐课程的班级列表，点一个班级调用 CallBackInterface
 */
public class RecommendLessonAdapter extends BaseAdapter {

    /**
     * Receives the position of the tapped row; the receiver resolves it against the same list.
     */
    public interface CallBackInterface {
        void onClickCallBack(int position);
    }

    private final Context context;
    private List<RecommendLessonEntity> dataList;
    private final CallBackInterface callBack;

    public RecommendLessonAdapter(Context context, List<RecommendLessonEntity> dataList, CallBackInterface callBack) {
        this.context = context;
        this.dataList = dataList;
        this.callBack = callBack;
    }

    /**
     * Replaces only the reference; calling notifyDataSetChanged is left to the caller.
     */
    public void setData(List<RecommendLessonEntity> dataList) {
        this.dataList = dataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_recommendlesson, parent, false);
        RecommendLessonEntity entity = dataList.get(position);
        ((TextView) view.findViewById(R.id.recommend_class_date)).setText(entity.getClassDate());
        ((TextView) view.findViewById(R.id.recommend_class_name)).setText(entity.getClassName());
        ((TextView) view.findViewById(R.id.recommend_class_room)).setText(entity.getClassRoom());
        ((TextView) view.findViewById(R.id.recommend_class_time)).setText(entity.getClassSprintTime());
        ((TextView) view.findViewById(R.id.recommend_class_money)).setText("￥" + entity.getMoney());
        TextView label = (TextView) view.findViewById(R.id.recommend_class_label);
        // Index 0 is a placeholder so a flag maps straight to its string: 1 is full, 2 is few, 3
        // is many.
        int[] labels = {0, R.string.recommend_label_full, R.string.recommend_label_few, R.string.recommend_label_many};
        // A flag of 0 or less hides the label. The text is set only when the label is shown, so a
        // hidden recycled label keeps its old text unseen.
        label.setVisibility(entity.getLabelFlag() > 0 ? View.VISIBLE : View.GONE);
        if (entity.getLabelFlag() > 0) {
            label.setText(labels[entity.getLabelFlag()]);
        }
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClickCallBack(position);
            }
        });
        return view;
    }
}
