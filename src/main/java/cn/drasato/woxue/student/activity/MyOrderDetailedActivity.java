/*
 * Shows one order's details from a JSON string passed in the launching Intent and lets the user
 * cancel it or go on to pay. onCreate injects the views and calls initData, which hands the extras
 * to setData. setData parses the order into the orderDetails field and fills the item list,
 * contact, delivery and price views. The cancel and pay buttons later read that same field. Cancel
 * asks for confirmation in a popup before posting a cancel request. Pay posts a signed pre-payment
 * check whose State value picks a toast or one of two WebViewActivity pages.
 */
package cn.drasato.woxue.student.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MyOrderDetailAdapter;
import cn.drasato.woxue.student.bean.OrderDetails;
import cn.drasato.woxue.student.bean.OrderItems;
import cn.drasato.woxue.student.bean.Students;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.DensityUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.TimeUtils;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.view.AlertPopupWindow;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.NoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyOrderDetailedActivity
 * @Description: 我的订单详情
 * 
 */
@ContentView(R.layout.activity_orderdetaile)
public class MyOrderDetailedActivity extends BaseActivity {
	/** 订单编号 */
	@ViewInject(R.id.my_order_detail_no)
	private TextView my_order_no;
	/** 订单编号提示 */
	@ViewInject(R.id.my_order_detail_no_tip)
	private TextView my_order_tip;
	/** 用户姓名 */
	@ViewInject(R.id.my_order_user_name)
	private TextView name;
	/** 用户排课代码 */
	@ViewInject(R.id.my_order_user_code)
	private TextView code;
	/** 送货方式 */
	@ViewInject(R.id.my_order_user_delivery)
	private TextView delivery;
	/** 用户手机 */
	@ViewInject(R.id.my_order_user_moble)
	private TextView moble;
	/** 商品ListView */
	@ViewInject(R.id.my_confirm_order_lv)
	private NoScrollListView noScrollListview;
	/** 收货人姓名及手机 */
	@ViewInject(R.id.my_order_delivery_way_name)
	private TextView delivery_way_name;
	/** 收货地址 */
	@ViewInject(R.id.my_order_delivery_way_city)
	private TextView delivery_way_city;
	/** 我的订单内容背景 */
	@ViewInject(R.id.my_order_linearlayout_bg)
	private LinearLayout ll_remind_content;
	/** 快递方式 */
	@ViewInject(R.id.my_order_delivery_way_ll)
	private LinearLayout ll_delivery_info;
	/** vip提示 */
	@ViewInject(R.id.my_order_vip_remind)
	private RelativeLayout rl_remind_content;
	/** 商品原价合计 */
	@ViewInject(R.id.my_order_privilege_amounts)
	private TextView amounts;
	/** 券优惠金额 */
	@ViewInject(R.id.my_order_privilege_coupons)
	private TextView coupons;
	/** 其他优惠金额 */
	@ViewInject(R.id.my_order_privilege_continues)
	private TextView continues;
	/** 邮费 */
	@ViewInject(R.id.my_order_privilege_postage)
	private TextView postage;
	/** 原始总计 */
	@ViewInject(R.id.my_order_price)
	private TextView price;
	/** 最终确认项 */
	@ViewInject(R.id.my_order_totalprice)
	private TextView totalprice;
	/** 券优惠金额文字 */
	@ViewInject(R.id.my_order_privilege_coupons_about)
	private TextView coupons_about;
	/** 邮费文字 */
	@ViewInject(R.id.my_order_privilege_postage_about)
	private TextView postage_about;
	/** 确认按钮布局 */
	@ViewInject(R.id.my_order_submit_rl)
	private LinearLayout order_confirm_submit_rl;
	/** 条件选择PopupWindow */
	private AlertPopupWindow menuWindow;
	/** 订单详情 */
	@ViewInject(R.id.my_order_fl)
	private FrameLayout fl_content;
	/**
	 * ConfirmOrder holds the whole response text whose "data" member is the order. orderstate
	 * decides the layout: "0" keeps the reminder and pay bar, and any other value hides them.
	 */
	private String ConfirmOrder = "";
	private String orderstate = "";
	/** 支付栏 */
	@ViewInject(R.id.pay_rela)
	private RelativeLayout pay_rela;
	/** 支付栏 */
	@ViewInject(R.id.pay_rela)
	private RelativeLayout rl_pay;
	/**
	 * Set by setData and read by the cancel and pay requests for orderId, code, payOrderId and
	 * items; stays null when the Intent carries no extras.
	 */
	private OrderDetails orderDetails = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.me_order_detail);
		initData();
	}

	private void initData() {
		// Without extras setData is skipped and the views keep their layout defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setData(bundle);
		}
		// Together with the list's setFocusable(false) below, this lets the top container rather
		// than the embedded list take focus.
		ll_remind_content.setFocusable(true);
	}

	private void setData(Bundle bundle) {
		// Any exception thrown below (a null order, a non-numeric price) lands in the outer catch,
		// so views filled before the failure keep their values and the rest keep layout text.
		try {
			ConfirmOrder = bundle.getString("ConfirmOrder");
			orderstate = bundle.getString("orderstate");
			Log.d("ConfirmOrder", "ConfirmOrder : " + ConfirmOrder + " : "
					+ orderstate);

			String dataJson = "";
			// If ConfirmOrder is not JSON or has no "data", dataJson stays empty; if the parsed
			// order then can't be used, the first call on it throws and the outer catch ends the
			// method.
			try {
				JSONObject json = new JSONObject(ConfirmOrder);
				dataJson = json.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			orderDetails = JsonUtil.fromJson(dataJson, OrderDetails.class);
			Log.d("orderDetails",
					"orderDetailsorderDetails : " + orderDetails.toString()
							+ " : " + orderDetails.getOrderItems());
			MyOrderDetailAdapter myOrderDetailAdapter = new MyOrderDetailAdapter(
					MyOrderDetailedActivity.this,
					orderDetails.getOrderItems(), orderstate);
			noScrollListview.setAdapter(myOrderDetailAdapter);
			noScrollListview.setFocusable(false);

			// For state "0" the order number is drawn black and the reminder and pay bar stay.
			// Otherwise the number is bolded, those three views are hidden, and the content frame
			// is given full-size RelativeLayout params with a 44 dp top margin.
			if ("0".equals(orderstate)) {
				my_order_no.setText(orderDetails.getCode());
				my_order_no.setTextColor(getResources().getColor(
						R.color.text_black));

			} else {
				my_order_no.setText(orderDetails.getCode());
				my_order_no.getPaint().setFakeBoldText(true);
				ll_remind_content.setVisibility(View.GONE);
				rl_remind_content.setVisibility(View.GONE);
				rl_pay.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				// dip2px converts 44 dp to pixels for the current screen density before it is used
				// as a margin.
				layoutParams.setMargins(0, DensityUtil.dip2px(this, 44), 0, 0);
				fl_content.setLayoutParams(layoutParams);
			}
			Log.d("orderDetailsorderDetails", "orderDetails : "
					+ orderDetails.toString());
			name.setText(orderDetails.getsAgentName());
			// if语句控制空指针异常
			if (orderDetails.getOrderItems().size() != 0) {
				OrderItems orderDetail = orderDetails.getOrderItems().get(0);
				if (orderDetail != null) {
					List<Students> list = orderDetail.getStudents();
					if (list != null && list.size() != 0) {
						Students students = list.get(0);
						moble.setText(students.getStudentMobile());
						code.setText(students.getStudentCode());
					}
				}
			}
			// 配送方式
			delivery.setText(orderDetails.getDeliverWay().getName());
			// When the buyer receives the order in person the address block is hidden. Otherwise
			// the consignee name and mobile are joined by a full-width space.
			if (!orderDetails.getDeliverWay().isReceiveOwn()) {
				delivery_way_name.setText(orderDetails.getDeliverAddress()
						.getConsigneeName()
						+ "　"
						+ orderDetails.getDeliverAddress()
								.getConsigneeMobile());
				delivery_way_city.setText(orderDetails
						.getDeliverAddress().getAddress());
			} else {
				ll_delivery_info.setVisibility(View.GONE);
			}

			// 优惠项计算
			float amount = 0;
			Log.d("orderDetails.getOrderItems()",
					"orderDetails.getOrderItems() : "
							+ orderDetails.getOrderCalculate().toString());
			// Each item's unit price string is counted once, with no quantity. For example, "120"
			// and "80.5" give 200.5, shown as "￥200.5", while a whole sum still prints as float
			// text, such as "￥200.0".
			for (int i = 0; i < orderDetails.getOrderItems().size(); i++) {
				amount += Float.valueOf(orderDetails.getOrderItems().get(i)
						.getUnitPrice());
			}
			amounts.setText("￥" + amount);
			amounts.setGravity(Gravity.RIGHT);

			// The fee is parsed as an integer, so "10" shows "￥10" and "0" hides both label and
			// value. A decimal fee such as "10.5" throws NumberFormatException, and the coupon and
			// total fields are then left unfilled.
			if (Integer.valueOf(orderDetails.getDeliverWay().getFees()) != 0) {
				postage.setText("￥" + orderDetails.getDeliverWay().getFees());
				postage.setGravity(Gravity.RIGHT);
			} else {
				postage_about.setVisibility(View.GONE);
				postage.setVisibility(View.GONE);
			}

			// A zero coupon total hides both the coupon label and its value.
			if (orderDetails.getOrderCalculate().getTotalTicket() != 0) {
				coupons.setText("￥"
						+ orderDetails.getOrderCalculate().getTotalTicket());
				coupons.setGravity(Gravity.RIGHT);
			} else {
				coupons_about.setVisibility(View.GONE);
				coupons.setVisibility(View.GONE);
			}
			// Other discounts are always shown, even when zero.
			continues.setText("￥"
					+ orderDetails.getOrderCalculate().getTotalOther());
			continues.setGravity(Gravity.RIGHT);
			// 优惠后的价格
			totalprice.setText("￥"
					+ orderDetails.getOrderCalculate().getTotalPrice());
			// The original total repeats the local sum and is struck through next to the final
			// price.
			price.setText("￥" + amount);
			price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理 删除 按钮的 方法
	 * 
	 * @param v
	 */
	@OnClick(R.id.my_order_button_cancel)
	public void deleteOrderClick(View v) {
		cancelOrder();
	}

	/**
	 * 处理 确认 按钮的 方法
	 * 
	 * @param v
	 */
	@OnClick(R.id.my_order_button_confirm)
	public void confirmOrderClick(View v) {
		confirmOrder();
	}

	/**
	 * 关闭vip 框的 方法
	 * 
	 * @param v
	 */
	@OnClick(R.id.my_order_remind_ic_close)
	public void remindCloseOrderClick(View v) {

		// Both y-values are relative to the view's own height, so the view slides up by its full
		// height over 400 ms. Visibility is set to GONE right after the start, and one animation
		// object is shared by both views.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(400);
		ll_remind_content.startAnimation(mHiddenAction);
		ll_remind_content.setVisibility(View.GONE);
		rl_remind_content.startAnimation(mHiddenAction);
		rl_remind_content.setVisibility(View.GONE);

	}

	/**
	 * 取消订单方法
	 */
	private void cancelOrder() {
		// The popup only asks for confirmation; the choice arrives in itemsOnClick, which starts
		// the cancel request.
		menuWindow = new AlertPopupWindow(MyOrderDetailedActivity.this,
				itemsOnClick, "提示", getResources().getColor(R.color.text_grey),
				getString(R.string.confirm_delete_order), getResources()
						.getColor(R.color.red), getResources().getColor(
						R.color.bule));
		menuWindow.showAtLocation((View) findViewById(R.id.my_order_detail_rl),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * 处理 确认 按钮的 方法
	 */
	private void confirmOrder() {
		// The analytics event is sent as soon as the check request starts, so it counts taps, not
		// successful payments.
		checkOrderValid(orderDetails);
		/** U-MENG 数据分析 统计 未完成订单去支付次数 */
		MobclickAgent.onEvent(this, "quzhifu_weiwancheng");

	}

	/**
	 * POPUPWINDOW 条目点击事件
	 */

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes for any button. Only btn_OnClick goes on to cancel, and any other
			// id just closes it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_OnClick:// 删除
				deleteOrder();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 删除 请求网络
	 */
	private void deleteOrder() {
		// Posts the stored login and school values plus the order id; missing preferences are sent
		// as "". A loading dialog is shown until either callback runs.
		String urlString = "https://order.example//API_Order/orderCancel";
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		String schoolId = SharedPreferencesUtils.getPrefString(this,
				"SCHOOLID", "");
		String schoolName = SharedPreferencesUtils.getPrefString(this,
				"SCHOOLNAME", "");
		String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		String userName = SharedPreferencesUtils.getPrefString(this,
				"USER_NAME", "");
		String studentCode = SharedPreferencesUtils.getPrefString(this,
				"STUDENTCODE", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("schoolName", schoolName);

		params.addBodyParameter("orderId", orderDetails.getOrderId());
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(
				R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources()
				.getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						try {

							JSONObject json = new JSONObject(response);
							if (json != null) {
								String state = json.getString("state");
								String error = json.getString("error");
								// State "1" means the cancel succeeded, so an alert is shown and
								// the screen closes. Any other state shows the server's error
								// text.
								if (state.equals("1")) {
									// 提示已取消
									alert(getString(R.string.me_order_cancel));
									finish();
								} else {
									alert(error);
								}
							}
						} catch (Exception e) {
							// A body that isn't JSON or lacks "state"/"error" is only logged, and
							// the dialog below is still dismissed.
							e.printStackTrace();
						}
						mDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
					}
				});

	}

	/***
	 * 请求网络 确定 还有无效的商品
	 * 
	 * @param myOrderItem
	 */
	private void checkOrderValid(final OrderDetails myOrderItem) {
		// The signature is the MD5 of
		// "appId=…&method=PayBefore&orderCode=<code>&requestTime=<time>" followed directly by the
		// lowercase MD5 hex of the signing secret, and it is sent lowercased. The time is
		// formatted as yyyy/MM/dd HH:mm:ss and must match the requestTime parameter exactly.
		String strUrl = "https://pay.example/AppService/Order/PayBefore";
		final String token = SharedPreferencesUtils.getPrefString(
				MyOrderDetailedActivity.this, "ACCESSTOKEN", "");
		String method = "PayBefore";
		long time = new Date().getTime();
		String requestTime = TimeUtils.longToString(time, "yyyy/MM/dd HH:mm:ss");
		String appId = "YOUR_APP_ID";
		String signMethod = "MD5";
		String signStr = Utils.MD5("YOUR_SIGN_SECRET");
		String signText = "appId=" + appId + "&method=" + method
				+ "&orderCode=" + myOrderItem.getCode() + "&requestTime="
				+ requestTime + signStr.toLowerCase();
		final String signature = Utils.MD5(signText);

		RequestParams params = new RequestParams();
		params.addBodyParameter("appId", appId);
		params.addBodyParameter("method", method);
		params.addBodyParameter("orderCode", myOrderItem.getCode());
		params.addBodyParameter("requestTime", requestTime);
		params.addBodyParameter("signMethod", signMethod);
		params.addBodyParameter("signature", signature.toLowerCase());
		params.addBodyParameter("token", token);

		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(
				R.string.logining), strUrl, params, new IRequestCallBack() {

			@Override
			public void onSuccess(String result) {
				Log.d("OrderValid", "OrderValid : response " + result);
				try {
					JSONObject json = new JSONObject(result);
					// The reply's State picks the action: "0", "3" and any unknown value toast the
					// server's Error text. "1" opens the payment page, and "2" opens the business
					// hall page with the order's class codes.
					if ("0".equals(json.getString("State"))) {
						String errorMsg = json.getString("Error");
						// Error
						Toast.makeText(MyOrderDetailedActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					} else if ("1".equals(json.getString("State"))) {
						SharedPreferencesUtils.getPrefString(
								MyOrderDetailedActivity.this, "ACCESSTOKEN", "");
						// The payment URL is the pay-mode address with only PayOrderId appended;
						// the page also receives the id, the final total as orderMoney, and Type
						// "3".
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer
								.append("https://pay.example/XdfB/AppPay/PayMode?");
						stringBuffer.append("PayOrderId="
								+ myOrderItem.getPayOrderId());
						/** U-MENG 数据分析 统计 订单详情去支付次数 */
						MobclickAgent.onEvent(MyOrderDetailedActivity.this,
								"quzhifu_dingdanxiangqing");
						Bundle bundle = new Bundle();
						Intent intent = new Intent(
								MyOrderDetailedActivity.this,
								WebViewActivity.class);
						bundle.putString("UrlString",
								stringBuffer.toString());
						bundle.putString("PayOrderId",
								myOrderItem.getPayOrderId());
						bundle.putString("orderMoney",
								orderDetails.getOrderCalculate()
										.getTotalPrice());
						bundle.putString("Type", "3");
						intent.putExtras(bundle);
						startActivity(intent);
					} else if ("2".equals(json.getString("State"))) {
						// Builds a JSON-style list of class codes. Items coded A1 and B2 give
						// "[\"A1\",\"B2\","; deleteCharAt then drops the trailing comma before "]"
						// is added.
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("[");
						for (int i = 0; i < orderDetails.getOrderItems()
								.size(); i++) {
							stringBuffer.append("\"");
							stringBuffer.append(orderDetails
									.getOrderItems().get(i).getClassCode());
							stringBuffer.append("\"");
							stringBuffer.append(",");
						}
						stringBuffer
								.deleteCharAt(stringBuffer.length() - 1);
						stringBuffer.append("]");
						String strUrl = "https://hall.example//Mobile_BusinessHall_Order/?accessToken="
								+ token
								+ "&classCodeList="
								+ stringBuffer.toString()
								+ "&schoolId="
								+ myOrderItem.getSchoolId()
								+ "&source=woxue";
						Log.d("strUrl", "classCodeList : " + stringBuffer.toString());
						Bundle bundle = new Bundle();
						Intent intent = new Intent(
								MyOrderDetailedActivity.this,
								WebViewActivity.class);
						bundle.putString("UrlString", strUrl);
						bundle.putString("Type", "3");
						intent.putExtras(bundle);
						startActivity(intent);

					} else if ("3".equals(json.getString("State"))) {
						String errorMsg = json.getString("Error");
						// 数据校验异常
						// 无效商品
						Toast.makeText(MyOrderDetailedActivity.this,
								errorMsg, Toast.LENGTH_SHORT).show();

					} else {
						String errorMsg = json.getString("Error");
						// 服务异常
						Toast.makeText(MyOrderDetailedActivity.this,
								errorMsg, Toast.LENGTH_SHORT).show();
					}
					// Reached after any State branch; the catch below dismisses the dialog too
					// when parsing fails.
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
				// A network failure is only logged and the dialog dismissed; the user gets no
				// message.
				LogUtil.d("HTTP", "error = " + error + "   msg = " + msg);
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});

	}
}
