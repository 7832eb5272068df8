/*
 * Sends and verifies SMS codes through POST requests to one accounts endpoint. There are two
 * flows: a login flow (sendLoginSms, then verifyLoginSms) and a general flow (sendSms, which
 * chains into realSendSms, then verifySms). Every request carries a method name, the app id and a
 * sign; the sign is built by lowercasing the concatenated method, app id, guid where used, phone,
 * code where used and secret, then passing the result through Utils.MD5. Send results appear as
 * alerts on the calling BaseActivity, while a successful verify goes to the caller's Handler as
 * what=1 with the raw response as obj.
 */
package cn.drasato.woxue.student.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtil {
	
	/**
	 * Set true by sendLoginSms and false by sendSms, so it reflects whichever of the two ran last;
	 * realSendSms and both verify methods leave it untouched.
	 */
	public static boolean isLoginSms = false;

	/**
	 * context must be a BaseActivity, because every callback casts it to one. The optional
	 * callback receives the server's Status string whether or not it is "1", but is skipped when
	 * the response is not valid JSON or has no Status field.
	 */
	public static void sendLoginSms(final Context context,String phone,final SendSmsCallBack sendSmsCallBack) {
		isLoginSms = true;
		// Generated once and used twice, inside the sign string and as the guid field, so the two
		// always agree for this request.
		String guid = UUID.randomUUID().toString();
		// Lowercasing covers the whole concatenation, the secret included, before hashing; the
		// digits of the phone number are unaffected.
		String sign = ("SmsLoginSendSmsCodeV5" + "YOUR_APP_ID" + guid + phone + "YOUR_APP_SECRET").toLowerCase();
		sign = Utils.MD5(sign);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "SmsLoginSendSmsCodeV5");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("guid",guid );
		params.addBodyParameter("sign", sign);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(context,
				context.getResources().getString(R.string.loading),
				"http://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "sms = " + response);
						((BaseActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(response);
									String status = json.getString("Status");
									// Status "1" shows the local send_sms string; any other status
									// shows the server's Message field.
									if(status.equals("1")){
										((BaseActivity) context).alert(context
												.getResources().getString(R.string.send_sms));
									}else{
										((BaseActivity) context).alert(json.getString("Message"));
									}
									if(sendSmsCallBack != null){
										sendSmsCallBack.sendLoginSmsCallBack(status);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					// A network failure only alerts msg; sendSmsCallBack is not called on this
					// path.
					@Override
					public void onFailure(HttpException error, String msg) {
						((BaseActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((BaseActivity) context).alert(msg);
							}
						});
					}
				});
	}

	/**
	 * First step of the general flow: a CheckUserV2 lookup for phone, whose response body is
	 * forwarded to realSendSms. On a network failure nothing happens: no code is sent and no alert
	 * is shown.
	 */
	public static void sendSms(final Context context, final String phone) {
		isLoginSms = false;
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "CheckUserV2");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("user", phone);
		params.addBodyParameter("sign", "v");
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(context,
				context.getResources().getString(R.string.loading),
				"http://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "sendSms = " + response);
						// The whole response string, not a parsed field, becomes realSendSms's
						// isNewMobile parameter.
						realSendSms(context, phone, response);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Sends the code itself. Unlike the other signed requests, its sign contains no guid. Alerts
	 * follow the same Status "1" rule as sendLoginSms, and network failures produce no feedback.
	 */
	public static void realSendSms(final Context context, String phone,
			String isNewMobile) {
		String sign = ("SendSmsCode" + "YOUR_APP_ID" + phone + "YOUR_APP_SECRET")
				.toLowerCase();
		sign = Utils.MD5(sign);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "SendSmsCode");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("isNewMobile", isNewMobile);
		params.addBodyParameter("sign", sign);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(context,
				context.getResources().getString(R.string.loading),
				"http://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "sendSms = " + response);
						((BaseActivity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(response);
									if(json.getString("Status").equals("1")){
										((BaseActivity) context).alert(context
												.getResources().getString(
														R.string.send_sms));
									}else{
										((BaseActivity) context).alert(json.getString("Message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {}
				});
	}

	/**
	 * On Status 1 the handler receives what=1 with the raw response. Otherwise the activity's
	 * mDialog is dismissed if present and the server's Message is alerted. On a network failure
	 * only the dialog is dismissed, and the handler hears nothing.
	 */
	public static void verifySms(final Context context, final Handler handler,
			String sms, final String phone) {
		String guid = UUID.randomUUID().toString();
		String sign = ("VerifySmsCodeV6" + "YOUR_APP_ID" + guid + phone + sms + "YOUR_APP_SECRET")
				.toLowerCase();
		sign = Utils.MD5(sign);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "VerifySmsCodeV6");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("guid", guid);
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("smsCode", sms);
		params.addBodyParameter("sign", sign);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(context,
				context.getResources().getString(R.string.loading),
				"http://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "#@#verifySms = " + response);
						try {
							JSONObject json = new JSONObject(response);
							// A missing or non-numeric Status throws JSONException, which is only
							// printed, so neither the handler nor an alert is reached.
							if(1 == json.getInt("Status")){
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = response;
								handler.sendMessage(msg);
							}else{
								if (((BaseActivity) context).mDialog != null)
									((BaseActivity) context).mDialog.dismiss();
								((BaseActivity) context).alert(json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (((BaseActivity) context).mDialog != null)
							((BaseActivity) context).mDialog.dismiss();
					}
				});
	}
	/**
	 * Login variant of verifySms that adds accessTokenOption=1 and appOption=0. The entered code
	 * is stored under LOGINSMS in preferences before the request goes out, so it is saved even if
	 * verification later fails.
	 */
	public static void verifyLoginSms(final Context context, final Handler handler,
			String sms, final String phone) {
		String guid = UUID.randomUUID().toString();
		String sign = ("SmsLoginVerifySmsCodeV5" + "YOUR_APP_ID" + guid + phone + sms + "YOUR_APP_SECRET")
				.toLowerCase();
		sign = Utils.MD5(sign);
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "SmsLoginVerifySmsCodeV5");
		params.addBodyParameter("appid", "YOUR_APP_ID");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("smsCode", sms);
		params.addBodyParameter("accessTokenOption", "1");
		params.addBodyParameter("appOption", "0");
		params.addBodyParameter("guid", guid);
		params.addBodyParameter("sign", sign);
		SharedPreferencesUtils.setPrefString(context, "LOGINSMS", sms);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(context,
				context.getResources().getString(R.string.loading),
				"http://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "#$#verifyLoginSms = " + response);
						try {
							JSONObject json = new JSONObject(response);
							if(1 == json.getInt("Status")){
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = response;
								handler.sendMessage(msg);
							}else{
								if (((BaseActivity) context).mDialog != null)
									((BaseActivity) context).mDialog.dismiss();
								((BaseActivity) context).alert(json.getString("Message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						if (((BaseActivity) context).mDialog != null)
							((BaseActivity) context).mDialog.dismiss();
						// Unlike verifySms, a network failure here notifies the handler, with
						// what=100 and an empty obj, so the caller can react.
						Message msg = handler.obtainMessage();
						msg.what = 100;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				});
	}
	
	/**
	 * Lets sendLoginSms hand the server's Status string back to its caller.
	 */
	public interface SendSmsCallBack {
		void sendLoginSmsCallBack(String status);
	}
}
