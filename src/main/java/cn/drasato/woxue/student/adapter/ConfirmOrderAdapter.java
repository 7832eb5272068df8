/*
 * Renders each class of the order with its name, code, fee and a coupon label. The label reads
 * WoXueApplication.isSelectMap by class code. No entry or "0" shows the use-coupon text; otherwise
 * the part before the first colon is shown as the discount. Tapping the label puts the class code
 * in the host's sendBundle, opens DiscountCouponActivity and removes the key, so the context must
 * be a BaseActivity.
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
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.DiscountCouponActivity;
import cn.drasato.woxue.student.bean.ClassInfoItem;

import java.util.List;

/**
 * 确认订单中班级列表的adapter
 * 每个班级可使用一张抵用券: 点击"抵用券"打开DiscountCouponActivity (extra "ClassCode"),
 * 已选的抵用券记在 WoXueApplication.isSelectMap ("0" 或 "金额:券号")
 */
public class ConfirmOrderAdapter extends BaseAdapter {
	private Context context;
	private List<ClassInfoItem> dataList;
	private LayoutInflater flater;

	public ConfirmOrderAdapter(Context context, List<ClassInfoItem> dataList) {
		this.context = context;
		this.dataList = dataList;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = flater.inflate(R.layout.item_confirm_order, null);
			vh = new ViewHolder();
			vh.tv_className = (TextView) convertView
					.findViewById(R.id.item_confirm_order_class_name);
			vh.tv_classCode = (TextView) convertView
					.findViewById(R.id.item_confirm_order_class_code);
			vh.tv_fees = (TextView) convertView
					.findViewById(R.id.item_confirm_order_fees);
			vh.tv_coupon = (TextView) convertView
					.findViewById(R.id.item_confirm_order_coupon);
			// The holder is stored on the row, so a reused row skips the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ClassInfoItem item = dataList.get(position);
		vh.tv_className.setText(item.getClassName());
		vh.tv_classCode.setText(item.getClassCode());
		vh.tv_fees.setText("￥" + item.getFees());
		String coupon = WoXueApplication.isSelectMap.get(item.getClassCode());
		if (coupon == null || coupon.equals("0")) {
			vh.tv_coupon.setText(R.string.use_discount_coupon);
		} else {
			// Example: the value "20:7" splits into "20" and "7", and the label shows -￥20.
			vh.tv_coupon.setText("-￥" + coupon.split(":")[0]);
		}
		// A new listener is set on each bind, so a reused row opens the coupon page for the class
		// it shows now, not the one it first showed.
		vh.tv_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) context).sendBundle.putString("ClassCode", item.getClassCode());
				((BaseActivity) context).pullInActivity(DiscountCouponActivity.class);
				((BaseActivity) context).sendBundle.remove("ClassCode");
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_className;
		TextView tv_classCode;
		TextView tv_fees;
		TextView tv_coupon;
	}
}
