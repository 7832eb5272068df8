/*
 * Verifies an SMS code for a phone number and then, depending on the static flags
 * LoginActivity.isPhoneLogin, LoginActivity.isSendLoginSms and SmsUtil.isLoginSms, logs in, asks
 * whether to cover an existing binding, or binds the student codes passed in. initView reads the
 * phone and student codes from receiveBundle and labels the screen. login_btn_Click hands the code
 * to SmsUtil together with mHandler, whose message 1 parses the reply and whose message 100 offers
 * a retry. The handler writes USERID and ACCESSTOKEN to SharedPreferences before bindStudent and
 * getStudentCodeByUserId read them back, so that order has to be kept.
 */
package cn.drasato.woxue.student.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.SmsUtil;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.util.encrypt.AESX3;
import cn.drasato.woxue.student.view.CustomDialog;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ContentView and ViewInject annotations are resolved by ViewUtils.inject in onCreate, so the
 * view fields below stay null until that call.
 */
@ContentView(R.layout.activity_check)
public class CheckSMSActivity extends BaseActivity {
	@ViewInject(R.id.send_phone_to_tv)
	private TextView mSendPhoneTv;

	@ViewInject(R.id.check_et)
	private EditText mCheckCodeEt;

	@ViewInject(R.id.login_btn)
	private Button mLoginBtn;

	@ViewInject(R.id.send_code_btn)
	private Button mReSendBtn;

	/**
	 * Never null after initView, because a missing or empty phone extra becomes "". The masking in
	 * initView still needs at least 7 characters, or substring throws.
	 */
	private String mPhone;
	/**
	 * bindStudent posts every code in this list and saves the first as STUDENTCODE. The
	 * change-phone button forwards the list to BindPhoneActivity.
	 */
	private ArrayList<String> mCodeList;
	/**
	 * Set to true only when a code is submitted in login-SMS mode. Being static, it outlives this
	 * activity instance.
	 */
	public static boolean isBindCover = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.enter_check_code);
		// Marks the user as not logged in until verification succeeds. The handler and bindStudent
		// set it to "1" again.
		SharedPreferencesUtils.setPrefString(this, "LOGIN_FLAG", "0");
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the Utils.countingTime calls made in initView, on each resend and in
		// showAlert.
		Utils.stopTime();
	}

	/**
	 * Shown after a phone-login verification to let the user cover the existing binding or switch
	 * to another phone. Login_Time decides what covering means.
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.conflict));
		builder.setPositiveButton(getResources().getString(R.string.cover),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When Login_Time is 1, covering binds the student codes with the token
						// the handler just stored. When it is 2, the screen switches to login-SMS
						// mode, sends a new login code, restarts the countdown and clears the
						// input so the user verifies again.
						if (WoXueApplication.Login_Time == 1) {
							bindStudent();
						} else if (WoXueApplication.Login_Time == 2) {
							LoginActivity.isSendLoginSms = true;
							mLoginBtn.setText(getResources().getString(R.string.login));
							SmsUtil.sendLoginSms(CheckSMSActivity.this, mPhone,
									new SmsUtil.SendSmsCallBack() {
										@Override
										public void sendLoginSmsCallBack(String response) {
											switch (response) {
											case "1":
												break;
											default:
												break;
											}
										}
									});
							Utils.countingTime(CheckSMSActivity.this, mReSendBtn);
							mCheckCodeEt.setText("");
							dialog.dismiss();
							showSoftInput(mCheckCodeEt);
						}
						MobclickAgent.onEvent(CheckSMSActivity.this, " fugai");
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.changer_phone),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The codes travel to BindPhoneActivity in sendBundle. The saved
						// credentials are cleared with LOGIN_TYPE "2", and Login_Time becomes 2,
						// so a later cover choice takes the login-SMS path.
						sendBundle.putStringArrayList("studentCodes", mCodeList);
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_NAME", "");
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_PW", "");
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_FLAG",
								"0");
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_TYPE", "2");
						pullInActivity(BindPhoneActivity.class);
						WoXueApplication.Login_Time = 2;
						MobclickAgent.onEvent(CheckSMSActivity.this, " bufugai");
					}
				});
		builder.create().show();
	}

	private void initData() {
		// Routes clicks on both buttons to onClick below.
		onclick(mLoginBtn, mReSendBtn);
	}

	private void initView() {
		mPhone = TextUtils.isEmpty(receiveBundle.getString("phone")) ? "" : receiveBundle
				.getString("phone");
		mCodeList = receiveBundle.getStringArrayList("studentCodes");
		Utils.countingTime(this, mReSendBtn);
		// A phone login that is in login-SMS mode gets a login button. Any other phone login gets
		// the bind button and a trailing note, and a non-phone login gets the bind button only.
		// Example: phone 12345678901 is shown as 123xxxx8901, that is, the first three characters,
		// then the rest from index 7.
		if (LoginActivity.isPhoneLogin) {
			if (SmsUtil.isLoginSms) {
				mLoginBtn.setText(getResources().getString(R.string.login));
				mSendPhoneTv.setText(getResources().getString(R.string.send_sms_to_to)
						+ mPhone.substring(0, 3) + "xxxx" + mPhone.substring(7));
			} else {
				mSendPhoneTv.setText(getResources().getString(R.string.send_sms_to)
						+ mPhone.substring(0, 3) + "xxxx" + mPhone.substring(7)
						+ getResources().getString(R.string.tail));
				mLoginBtn.setText(getResources().getString(R.string.bind_student));
			}
		} else {
			mSendPhoneTv.setText(getResources().getString(R.string.send_sms_to_to)
					+ mPhone.substring(0, 3) + "xxxx" + mPhone.substring(7));
			mLoginBtn.setText(getResources().getString(R.string.bind_student));
		}
		showSoftInput(mCheckCodeEt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send_code_btn:
			// A resend uses the login-SMS sender when isSendLoginSms is set and the ordinary
			// sender otherwise. The countdown restarts in both cases.
			if (LoginActivity.isSendLoginSms) {
				SmsUtil.sendLoginSms(this, mPhone, new SmsUtil.SendSmsCallBack() {
					@Override
					public void sendLoginSmsCallBack(String response) {
						switch (response) {
						case "1":
							break;
						default:
							break;
						}
					}
				});
			} else {
				SmsUtil.sendSms(this, mPhone);
			}
			Utils.countingTime(this, mReSendBtn);
			break;
		case R.id.login_btn:
			login_btn_Click();
			break;
		default:
			break;
		}
	}

	private void login_btn_Click() {
		// The input is trimmed, so a code made only of spaces counts as empty and triggers the
		// prompt.
		String sms = mCheckCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(sms)) {
			alert(getResources().getString(R.string.please_sms));
		} else {
			// This loading dialog stays up until mHandler, bindStudent or getStudentCodeByUserId
			// dismisses it.
			mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
			// A phone login always verifies through verifyLoginSms and any other login through
			// verifySms. The reply comes back asynchronously as a message to mHandler.
			if (LoginActivity.isPhoneLogin) {
				if (LoginActivity.isSendLoginSms) {
					isBindCover = true;
					SmsUtil.verifyLoginSms(this, mHandler, sms, mPhone);
				} else {
					SmsUtil.verifyLoginSms(this, mHandler, sms, mPhone);
				}
			} else {
				SmsUtil.verifySms(this, mHandler, sms, mPhone);
			}
			hideKeyboard();
		}
	}

	/**
	 * Posts the access token, user id, phone and indexed student codes to create the student
	 * relation. A reply with at least one student stores that student's school and opens
	 * MainActivity.
	 */
	private void bindStudent() {
		final String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("accessToken", accessToken);
		rp.addBodyParameter("appId", "YOUR_APP_ID");
		rp.addBodyParameter("userId", SharedPreferencesUtils.getPrefString(this, "USERID", ""));
		// Each code becomes its own indexed field. Example: codes A and B give studentCodes[0]=A
		// and studentCodes[1]=B.
		for (int i = 0; i < mCodeList.size(); i++) {
			rp.addBodyParameter("studentCodes[" + i + "]", mCodeList.get(i));
		}
		rp.addBodyParameter("mobilePhone", mPhone);
		// get(0) runs before the request is sent, so mCodeList must be non-null and non-empty
		// here.
		SharedPreferencesUtils.setPrefString(this, "STUDENTCODE", mCodeList.get(0));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading),
				"http://mdm.example/1/student/relation/create", rp,
				new IRequestCallBack() {
					@Override
					public void onSuccess(final String response) {
						CheckSMSActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LogUtil.d("HTTP", "bindstudent = " + response);
								try {
									JSONObject json = new JSONObject(response);
									JSONArray studentArray = json.getJSONArray("students");
									// Only the first returned student supplies SCHOOLID and
									// SCHOOLNAME. An empty array dismisses the dialog and shows
									// bind_error.
									if (studentArray.length() > 0) {
										JSONObject studentObj = studentArray.getJSONObject(0);
										// This second request is asynchronous and MainActivity is
										// opened without waiting for it. Its STUDENTNAME, CARDCODE
										// and SIGNURL values are therefore written later.
										getStudentCodeByUserId(
												SharedPreferencesUtils.getPrefString(CheckSMSActivity.this,
														"USERID", ""), accessToken);
										SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
												"SCHOOLID", studentObj.getString("schoolId"));
										SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
												"SCHOOLNAME", studentObj.getString("schoolName"));
										SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
												"LOGIN_FLAG", "1");
										if (mDialog != null) {
											mDialog.dismiss();
										}
										pullInActivity(MainActivity.class);
									} else {
										if (mDialog != null) {
											mDialog.dismiss();
										}
										alert(getResources().getString(R.string.bind_error));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A reply without a students array, or with a first student
									// lacking schoolId or schoolName, ends here with the
									// not_found_number alert.
									alert(getResources().getString(R.string.not_found_number));
								}
							}
						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog != null) {
							mDialog.dismiss();
							alert(getResources().getString(R.string.not_found_number));
						}
					}
				});
	}

	/**
	 * Looks up the students bound to the user id and saves their display details. The loading
	 * dialog is dismissed on success and failure alike.
	 */
	private void getStudentCodeByUserId(String userId, String accessToken) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("userId", userId);
		rp.addBodyParameter("accessToken", accessToken);
		rp.addBodyParameter("appId", "YOUR_APP_ID");

		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.logining),
				"http://mdm.example/1/student/relation/search_by_userid", rp, new IRequestCallBack() {
					@Override
					public void onSuccess(final String response) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						LogUtil.d("HTTP", "U2Login getStudentId = " + response);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject obj = new JSONObject(response);
									// Details are saved only when isUseridBindingMe is 1.
									// studentName is read from the top-level object, while
									// cardCode and signUrl come from the first student and are
									// skipped when absent.
									if (1 == obj.getInt("isUseridBindingMe")) {
										JSONObject studObj = obj.getJSONArray("students").getJSONObject(0);
										SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
												"STUDENTNAME", obj.getString("studentName"));
										if (studObj.has("cardCode")) {
											SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
													"CARDCODE", studObj.getString("cardCode"));
										}
										if (studObj.has("signUrl")) {
											SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
													"SIGNURL", studObj.getString("signUrl"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.d("HTTP", "s = " + msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Receives the verification results that SmsUtil posts back. What 100 offers a retry and what
	 * 1 carries the reply string in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Choosing retry runs login_btn_Click again with the text currently in the input.
				// Choosing cancel closes this activity.
				new CustomDialog.Builder(CheckSMSActivity.this)
						.setTitle("重试")
						.setMessage("网络好像有点慢，重新提交试试？")
						.setPositiveButton("重试", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								login_btn_Click();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).create().show();
				break;
			case 1:
				String response = (String) msg.obj;
				// the response carries the access token, so only its arrival is logged
				LogUtil.d("HTTP", "CheckSMSActivity handler response received");
				if (LoginActivity.isSendLoginSms) {
					try {
						JSONObject json = new JSONObject(response);
						// Data holds JSON as a string. Every backslash is removed before it is
						// parsed again, and the same unescaped text is saved whole as USERINFO.
						JSONObject data = new JSONObject(json.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USERINFO", json
								.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USER_NAME",
								data.getString("NickName"));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USERID",
								data.getString("UserId"));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
								"ACCESSTOKEN", data.getString("AccessToken"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These writes run even when parsing failed. bindStudent then reads the
					// ACCESSTOKEN and USERID stored just above, and its callbacks dismiss the
					// loading dialog that is still showing.
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_NAME",
							receiveBundle.getString("phone"));
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_PW",
							AESX3.Encode(receiveBundle.getString("name"),
									"YOUR_AES_KEY"));
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_FLAG",
							"1");
					SharedPreferencesUtils
							.setPrefString(CheckSMSActivity.this, "LOGIN_TYPE", "2");
					bindStudent();
				} else if (LoginActivity.isPhoneLogin) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						JSONObject json = new JSONObject(response);
						JSONObject data = new JSONObject(json.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USERINFO", json
								.getString("Data").replace("\\", ""));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USER_NAME",
								data.getString("NickName"));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "USERID",
								data.getString("UserId"));
						SharedPreferencesUtils.setPrefString(CheckSMSActivity.this,
								"ACCESSTOKEN", data.getString("AccessToken"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// showAlert only shows the dialog and returns, so the writes below run before
					// any button is tapped. The change-phone choice clears them again.
					showAlert();
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_NAME",
							receiveBundle.getString("phone"));
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_PW",
							AESX3.Encode(receiveBundle.getString("name"),
									"YOUR_AES_KEY"));
					SharedPreferencesUtils.setPrefString(CheckSMSActivity.this, "LOGIN_FLAG",
							"1");
					SharedPreferencesUtils
							.setPrefString(CheckSMSActivity.this, "LOGIN_TYPE", "2");
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						// Status 1 means the code was accepted and binding starts. Any other
						// status shows the server's Message.
						if (1 == obj.getInt("Status")) {
							bindStudent();
						} else {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							alert(obj.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
