/*
 * Loads the details of one paid order and shows them on a receipt screen. onCreate sets up the
 * title, then initData reads the order id passed in, posts it with the stored user and school
 * values to the order-details endpoint, and wires the button that opens the order list. The
 * network callback parses the reply into orderDetails, fills the text views and always closes the
 * loading dialog it opened.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.OrderDetails;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

@ContentView(R.layout.activity_paysuccess)
public class PaySuccessActivity extends BaseActivity {
	@ViewInject(R.id.orderCode)
	private TextView orderCode;
	@ViewInject(R.id.totalPrice)
	private TextView totalPrice;
	@ViewInject(R.id.orderState)
	private TextView orderState;
	@ViewInject(R.id.createTimeStr)
	private TextView createTimeStr;
	@ViewInject(R.id.PayProviderName)
	private TextView payProviderName;
	@ViewInject(R.id.productInfo)
	private TextView productInfo;
	@ViewInject(R.id.OrderDetailBtn)
	private TextView orderDetailBtn;

	/**
	 * Stays null until a successful reply is parsed in onSuccess.
	 */
	private OrderDetails orderDetails = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.paySuccessDetail);

		initData();
	}

	private void initData() {
		// The id comes from the incoming bundle under the key "orderId" and is sent unchanged as
		// the request's orderId parameter.
		String orderId = receiveBundle.getString("orderId");
		getConfirmOrderInfo(orderId);

		orderDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Written into sendBundle before pullInActivity runs, so the value is already in
				// place when the order list is opened.
				sendBundle.putString("Type", "unfinished");
				pullInActivity(MyOrderActivity.class);
			}
		});
	}

	protected void getConfirmOrderInfo(String orderId) {
		// mDialog is inherited, not declared here; every exit of both callbacks dismisses it after
		// a null check.
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING,
				getResources().getString(R.string.loading));
		// Any preference that was never saved falls back to an empty string and is still sent as a
		// body parameter.
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		String studentCode = SharedPreferencesUtils.getPrefString(this,
				"STUDENTCODE", "");
		String userId = SharedPreferencesUtils.getPrefString(this,
				"USERID", "");
		String userName = SharedPreferencesUtils.getPrefString(this,
				"USER_NAME", "");
		String schoolId = SharedPreferencesUtils.getPrefString(this,
				"SCHOOLID", "");
		String schoolName = SharedPreferencesUtils.getPrefString(this,
				"SCHOOLNAME", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("schoolName", schoolName);
		params.addBodyParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this,
				getResources().getString(R.string.logining),
				"https://order.school.example//API_Order/orderGetDetails", params,
				new IRequestCallBack() {
					@Override
					public void onSuccess(String value) {
						LogUtil.d("HTTPHTTPHTTPHTTPHTTPHTTP", "U2Login login = " + value);
						String state;
						try {
							String data = "";
							// state is compared as the string "1"; any other value leaves every
							// view untouched, but the dialog is still closed below.
							state = new JSONObject(value).getString("state");

							if ("1".equals(state)) {
								// 成功
								data = new JSONObject(value).getString("data");

								orderDetails = JsonUtil.fromJson(data,
										OrderDetails.class);
								orderCode.setText(orderDetails.getCode());
								totalPrice.setText("￥" + orderDetails.getOrderCalculate().getTotalPrice());
								// The state label is a fixed text and is not read from the reply.
								orderState.setText("支付成功");
								createTimeStr.setText(orderDetails.getCreateTimeStr());
								payProviderName
										.setText(orderDetails.getPayProviderName());

								// Builds one line per order item as "seatNo-className", taking the
								// seat of the item's first student; items with seats 5 and 12 in
								// classes A and B give "5-A\n12-B", and an empty item list gives
								// empty text.
								StringBuilder stringBuilder = new StringBuilder();
								for (int i = 0; i < orderDetails.getOrderItems().size(); i++) {
									if (i > 0) {
										stringBuilder.append("\n");
									}
									stringBuilder.append(orderDetails
											.getOrderItems().get(i).getStudents()
											.get(0).getSeatNo()
											+ "-");
									stringBuilder.append(orderDetails
											.getOrderItems().get(i)
											.getClassName());
								}
								productInfo.setText(stringBuilder.toString());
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
}
