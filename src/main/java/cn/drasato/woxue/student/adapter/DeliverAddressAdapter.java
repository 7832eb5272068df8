/*
 * Lists delivery addresses, with name and phone on one line and district and street on the next,
 * each pair joined by a tab. Tapping a row stores that address in WoXueApplication.deliverAddress
 * and finishes the host activity. Tapping edit puts the address in the host's sendBundle under
 * DeliverAddress, opens EditAddressActivity and removes the key. The context must be an Activity
 * for the row tap and a BaseActivity for the edit tap.
 */
package cn.drasato.woxue.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.EditAddressActivity;
import cn.drasato.woxue.student.bean.DeliverAddress;

import java.util.List;

/**
 * 配送地址列表的adapter
 * 点击条目: 选用该地址 (WoXueApplication.deliverAddress) 并返回确认订单
 * 点击编辑: 打开EditAddressActivity修改该地址
 */
public class DeliverAddressAdapter extends BaseAdapter {
	private Context context;
	private List<DeliverAddress> dataList;
	private LayoutInflater flater;

	public DeliverAddressAdapter(Context context, List<DeliverAddress> dataList) {
		this.context = context;
		this.dataList = dataList;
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
			convertView = flater.inflate(R.layout.item_deliver_address, null);
			vh = new ViewHolder();
			vh.tv_namePhone = (TextView) convertView
					.findViewById(R.id.item_deliver_address_name);
			vh.tv_address = (TextView) convertView
					.findViewById(R.id.item_deliver_address_address);
			vh.tv_edit = (TextView) convertView
					.findViewById(R.id.item_deliver_address_edit);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final DeliverAddress address = dataList.get(position);
		// String concatenation turns a null name or mobile into the text "null".
		vh.tv_namePhone.setText(address.getName() + "\t" + address.getMobile());
		vh.tv_address.setText(address.getDistrictName() + "\t" + address.getStreet());
		// Listeners are set on each bind, so a reused row acts on the address now at this
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is handed back through the static field rather than a result intent.
				WoXueApplication.deliverAddress = address;
				((Activity) context).finish();
			}
		});
		vh.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) context).sendBundle.putSerializable("DeliverAddress", address);
				((BaseActivity) context).pullInActivity(EditAddressActivity.class);
				((BaseActivity) context).sendBundle.remove("DeliverAddress");
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_namePhone;
		TextView tv_address;
		TextView tv_edit;
	}
}
