/*
 * Lists a student's unpaid orders, one row per order, each row holding a nested list of its order
 * lines, the order's stated total, and a struck-through sum of the line prices. Tapping a nested
 * line shows mDialog and posts the order id with the session values from shared preferences. On
 * state "1" it opens the order detail screen with the raw response. The pay button posts a signed
 * pre-payment check, and the returned State decides whether to show a toast, open the payment web
 * page or open an order web page built from the lines' class codes. Every callback path of both
 * requests dismisses mDialog when it is non-null.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.MyOrderDetailedActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.bean.MyOrderDescribe;
import cn.drasato.woxue.student.bean.MyOrderItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.TimeUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.NoScrollListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UnFinishedFragmentAdapter extends BaseAdapter {
	private Context mContext = null;
	final LayoutInflater inflater;
	/**
	 * Backing list read directly by getCount, getItem and getView, so it must be non-null before
	 * the list is shown.
	 */
	private List<MyOrderDescribe> myOrderItems = null;
	/**
	 * Overwritten on every getView call, so it only ever refers to the inner adapter of the row
	 * bound most recently.
	 */
	private MyOrderItemAdapter adapter;
	/**
	 * Shown before the details request and dismissed in every callback of both requests; only the
	 * two-argument constructor creates it, hence the null checks there.
	 */
	public LoadingDialog mDialog;

	public UnFinishedFragmentAdapter(Context context, List<MyOrderDescribe> myOrderitems) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		myOrderItems = myOrderitems;
		mDialog = new LoadingDialog(context);
	}
	
	/**
	 * Sets only the context and inflater; myOrderItems and mDialog stay null with this
	 * constructor.
	 */
	public UnFinishedFragmentAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return myOrderItems.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
		// inflated view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order, null);
			vh = new ViewHolder();

			vh.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			vh.tv_order_money = (TextView) convertView
					.findViewById(R.id.tv_order_money);
			vh.tv_order_price_money = (TextView) convertView
					.findViewById(R.id.tv_order_price_money);
			vh.order_item_pay = (Button) convertView
					.findViewById(R.id.order_item_pay);
			vh.classinfo_listview = (NoScrollListView) convertView
					.findViewById(R.id.classinfo_listview);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MyOrderDescribe myOrderItem = myOrderItems.get(position);
		Log.d("myOrderItem", "myOrderItem : myOrderItem " + myOrderItem.toString());
		Log.d("myOrderItem", "myOrderItem : myOrderItem " + myOrderItem.getOrderItems().size());
		try {
			// Each bind builds a new inner adapter from this order's lines and creation time,
			// replacing whatever a recycled row showed.
			adapter = new MyOrderItemAdapter(mContext, myOrderItem.getOrderItems(), myOrderItem.getCreateTime());
			vh.classinfo_listview.setAdapter(adapter);
			vh.classinfo_listview.setIsMeasure(true);
			
			vh.tv_order_state.setText(mContext.getString(R.string.me_order_waiting));
			
			vh.tv_order_money.setText("￥" + myOrderItem.getTotalPrice());
			// The summed line prices are shown as the original price next to the order total, e.g.
			// lines "100" and "50.5" give "￥150.5".
			vh.tv_order_price_money.setText("￥" + Double.toString(getAllPrice(myOrderItem.getOrderItems())));
			
			vh.tv_order_price_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Listeners are reattached on every bind and capture the final myOrderItem, so a recycled
		// row always acts on the order it currently shows.
		vh.order_item_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "quzhifu_weiwancheng");
				checkOrderValid(myOrderItem);
			}
		});
		
		// The tapped line's position is ignored; every line of the nested list opens the same
		// order's details.
		vh.classinfo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(mContext, "weiwanchengdingdan");
				mDialog.show(LoadingDialog.LoadingType.LOADING, mContext.getResources().getString(R.string.loading));
			
				getConfirmOrderInfo(myOrderItem);
			}
		});
		return convertView;
	}

	protected void getConfirmOrderInfo(final MyOrderDescribe myOrderItem) {
		// Missing preference values default to empty strings and are posted as they are.
		String accessToken = SharedPreferencesUtils.getPrefString(mContext, "ACCESSTOKEN", "");
		String studentCode = SharedPreferencesUtils.getPrefString(mContext, "STUDENTCODE", "");
		String userId = SharedPreferencesUtils.getPrefString(mContext, "USERID", "");
		String userName = SharedPreferencesUtils.getPrefString(mContext, "USER_NAME", "");
		String schoolId = SharedPreferencesUtils.getPrefString(mContext, "SCHOOLID", "");
		String schoolName = SharedPreferencesUtils.getPrefString(mContext, "SCHOOLNAME", "");
		
		RequestParams params = new RequestParams();					
		String url = "http://order.example//API_Order/orderGetDetails";
		
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("schoolName", schoolName);
		params.addBodyParameter("orderId", myOrderItem.getOrderId());
		
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(mContext, mContext.getResources()
				.getString(R.string.logining), url, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "U2Login login = " + response);
						try {			
							JSONObject json = new JSONObject(response);
							
							// Only state "1" navigates; any other state just closes the dialog
							// with no message.
							if ("1".equals(json.getString("state"))) {
								startIntent(myOrderItem,response);
							}
							if (mDialog != null) {
								mDialog.dismiss();
							}
						} catch (Exception e) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d("HTTP", "error = " + error + "   msg = " + msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	protected void startIntent(MyOrderDescribe myOrderItem, String data) {
		Bundle bundle = new Bundle();
		// The detail screen gets the raw response, a fixed order state of "0" and the JSON-style
		// class code list.
		Intent intent = new Intent(mContext, MyOrderDetailedActivity.class);
		bundle.putString("ConfirmOrder", data);
		bundle.putString("orderstate", "0");
		bundle.putString("classcodelist", getclasscode(myOrderItem));
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 拼装调用接口所需要的ClassCodeList
	 */
	private String getclasscode(final MyOrderDescribe myOrderItem) {
		// Builds a JSON array of quoted class codes, e.g. codes A1 and B2 give ["A1","B2"]. The
		// trailing comma is removed before the closing bracket. With no lines, that removal takes
		// the "[" instead and the result is "]". A null order gives "".
		StringBuffer stringBuffer = new StringBuffer();
		if (myOrderItem != null) {
			stringBuffer.append("[");
			for (int i = 0; i < myOrderItem.getOrderItems().size(); i++) {
				stringBuffer.append("\"");
				stringBuffer.append(myOrderItem.getOrderItems().get(i).getClassCode());
				stringBuffer.append("\"");
				stringBuffer.append(",");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			stringBuffer.append("]");
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Caches the row's child views so a recycled row skips repeated lookups.
	 */
	class ViewHolder {
		TextView tv_order_state;
		TextView tv_order_money;
		TextView tv_order_price_money;
		Button order_item_pay;
		NoScrollListView classinfo_listview;
	}

	/**
	 * 计算原价
	 * 
	 * @param list
	 * @return
	 */
	private double getAllPrice(List<MyOrderItem> list) {
		// Sums the line prices as doubles, e.g. "100" + "50.5" = 150.5. An empty list gives 0.0,
		// and a price that doesn't parse throws, which getView catches.
		double price = 0;
		for (int i = 0; i < list.size(); i++) {
			price += Double.parseDouble(list.get(i).getPrice());
		}
		return price;
	}
	
	private void checkOrderValid(final MyOrderDescribe myOrderItem) {
		String url = "http://pay.example/AppService/Order/PayBefore";
		final String token = SharedPreferencesUtils.getPrefString(mContext, "ACCESSTOKEN", "");
		String method = "PayBefore";	
		// The formatted request time goes into both the signature and the request body, so both
		// must use this same string.
		long time = new Date().getTime();
		String requestTime = TimeUtils.longToString(time, "yyyy/MM/dd HH:mm:ss");
		String appId = "YOUR_APP_ID";
		String signMethod = "MD5";
		String signStr = Utils.MD5("YOUR_SIGN_SECRET");
		// The signed string joins appId, method, orderCode and requestTime in that order and then
		// appends the lowercased MD5 of the secret with no separator. Its MD5 is the signature.
		String signature  = "appId="+appId+"&method="+method+"&orderCode="+myOrderItem.getCode()+"&requestTime="+ requestTime + signStr.toLowerCase();
		signature = Utils.MD5(signature);
				
		RequestParams params = new RequestParams();
		params.addBodyParameter("appId", appId);
		params.addBodyParameter("method", method);
		params.addBodyParameter("orderCode", myOrderItem.getCode());
		params.addBodyParameter("requestTime", requestTime);
		params.addBodyParameter("signMethod",signMethod);
		// The signature is lowercased only for the request body; the log line below prints it in
		// the case that Utils.MD5 returned.
		params.addBodyParameter("signature", signature.toLowerCase());
		params.addBodyParameter("token", token);
		
		Log.d("OrderValid", "OrderValid : appId " + appId);
		Log.d("OrderValid", "OrderValid : method " + method);
		Log.d("OrderValid", "OrderValid : orderCode " + myOrderItem.getCode());
		Log.d("OrderValid", "OrderValid : requestTime " + requestTime);
		Log.d("OrderValid", "OrderValid : signMethod " + signMethod);
		Log.d("OrderValid", "OrderValid : signature " + signature);
		
		HttpUtils http = new HttpUtils();		
		http.HttpRequestByPost(mContext, mContext.getResources().getString(R.string.logining),url,params, new IRequestCallBack() {
			
			@Override
			public void onSuccess(String response) {
		    	Log.d("OrderValid", "OrderValid : response " + response);
		    	try {
		    		JSONObject json = new JSONObject(response);
		    		// This response uses the key "State" with a capital S, unlike the "state" read
		    		// by the details request.
		    		if("0".equals(json.getString("State"))) {
		    			String str = json.getString("Error");
		    			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		    		} else if("1".equals(json.getString("State"))) {
		    			// State "1" opens the payment page in WebViewActivity, passing the pay
		    			// order id and the total price along with the URL.
		    			StringBuffer stringBuffer = new StringBuffer();
		    			stringBuffer.append("http://pay.example/XdfB/AppPay/PayMode?");
		    			stringBuffer.append("PayOrderId=" + myOrderItem.getPayOrderId());

		    			MobclickAgent.onEvent(mContext, "quzhifu_dingdanxiangqing");
		    			
		    			Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebViewActivity.class);
					    bundle.putString("UrlString", stringBuffer.toString());
					    bundle.putString("PayOrderId", myOrderItem.getPayOrderId());	
					    bundle.putString("orderMoney", myOrderItem.getTotalPrice());
					    bundle.putString("Type", "3");
					    intent.putExtras(bundle);
					    mContext.startActivity(intent);
		    		} else if("2".equals(json.getString("State"))) {
		    			
		    			// State "2" rebuilds the same quoted class-code array as getclasscode and
		    			// puts it into the order page URL with the token and school id.
		    			StringBuffer stringBuffer = new StringBuffer();
		    			stringBuffer.append("[");
		    			for (int i = 0; i < myOrderItem.getOrderItems().size(); i++) {
		    				stringBuffer.append("\"");
		    				stringBuffer.append(myOrderItem.getOrderItems().get(i).getClassCode());
		    				stringBuffer.append("\"");
		    				stringBuffer.append(",");
		    			}
		    			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		    			stringBuffer.append("]");
		    			String strUrl = "http://portal.example//Mobile_BusinessHall_Order/?accessToken=" + token + "&classCodeList=" + stringBuffer.toString() + "&schoolId=" + myOrderItem.getSchoolId() +"&source=woxue";
		    			
		    			Bundle bundle = new Bundle();
						Intent intent = new Intent(mContext, WebViewActivity.class);
					    bundle.putString("UrlString",strUrl);
					    bundle.putString("Type", "3");
					    intent.putExtras(bundle);
					    mContext.startActivity(intent);
		    		} else if("3".equals(json.getString("State"))) {
		    			String str = json.getString("Error");
		    			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		    		} else {					    			
		    			String str = json.getString("Error");
		    			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
		    		}
				        
		    		// This path never showed mDialog, but it is dismissed here anyway so a dialog
		    		// left open by a details request is also closed.
		    		if (mDialog != null) {
		    			mDialog.dismiss();
					}
				} catch (Exception e) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d("HTTP", "error = " + error + "   msg = " + msg);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}
}
