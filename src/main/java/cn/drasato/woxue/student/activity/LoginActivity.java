/*
 * Runs the student login screen in one of two modes, picked by the static isPhoneLogin flag: phone
 * login (phone number plus student name, then an SMS check) and account login (phone or email plus
 * password). onCreate injects the views, wires the clicks and restores saved credentials from
 * shared preferences; when LOGIN_FLAG is "1" it submits them at once. Phone login chains a signed
 * user-id lookup, a student relation search and an SMS send before opening CheckSMSActivity.
 * Account login chains a signed credential check and a student lookup by user id before opening
 * MainActivity. Each request's onFailure dismisses the shared loading dialog mDialog when it is
 * non-null.
 */
package cn.drasato.woxue.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.fragment.AlertDialogFragment;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.SmsUtil;
import cn.drasato.woxue.student.util.StringValid;
import cn.drasato.woxue.student.util.Utils;
import cn.drasato.woxue.student.util.encrypt.AESX3;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 *
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.question_tv)
	private TextView mQuestionTv;
	@ViewInject(R.id.passport_tv)
	private TextView mPassportTv;
	@ViewInject(R.id.account_et)
	private EditText mAccountEt;
	@ViewInject(R.id.password_et)
	private EditText mPasswordEt;
	@ViewInject(R.id.next_btn)
	private Button mNextBtn;
	@ViewInject(R.id.newborn_entrance_rl)
	private RelativeLayout rl_newbornEntrance;
	/**
	 * Static, so the chosen mode outlives this activity instance. True means phone mode. It is
	 * changed by loginInit from LOGIN_TYPE, only when a saved login name exists, and flipped by
	 * the passport_tv click.
	 */
	public static boolean isPhoneLogin = true;
	/**
	 * Set in getStudentCode just before the SMS is sent: true when the relation search reports
	 * isUseridBindingMe as 1, false otherwise.
	 */
	public static boolean isSendLoginSms = false;
	/**
	 * Created only in getStudentCodeByUserId when the account has no bound student, and dismissed
	 * by mHandler.
	 */
	AlertDialogFragment alertDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData and loginInit, which both use the injected views.
		ViewUtils.inject(this);
		initCommonTitle(false, R.string.login);
		//是否仅在wifi下进行更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		//开启更新的自动检测
		UmengUpdateAgent.update(this);
		// 将当前Activity加入UI队列
		PayResultActivity.uiListTemp.add(this);
		// Click wiring comes before loginInit, because loginInit may start a login straight away.
		initData();
		loginInit();
	}

	/**
	 * Restores the last login from preferences into the form and the mode flag, then auto-submits
	 * when LOGIN_FLAG is "1".
	 */
	private void loginInit() {
		// A missing key yields the default "", so this block is skipped on first launch and the
		// mode stays at its static value.
		if (!SharedPreferencesUtils.getPrefString(this, "LOGIN_NAME", "").equals("")) {
			String loginName = SharedPreferencesUtils.getPrefString(this, "LOGIN_NAME", "");
			// Decodes with the same AESX3 key used when LOGIN_PW is written. In phone mode the
			// stored value is the student name, which goes into the second field.
			String loginPass = AESX3.aesDecode(SharedPreferencesUtils.getPrefString(this, "LOGIN_PW", ""), "YOUR_AES_KEY");
			mAccountEt.setText(loginName);
			mPasswordEt.setText(loginPass);
			// A missing LOGIN_TYPE counts as "1", so account mode. Any value other than "1" or "2"
			// leaves isPhoneLogin as it was.
			if (SharedPreferencesUtils.getPrefString(this, "LOGIN_TYPE", "1").equals("1")) {// 证件号登录
				isPhoneLogin = false;
			} else if (SharedPreferencesUtils.getPrefString(this, "LOGIN_TYPE", "1").equals("2")) {// 手机号登录
				isPhoneLogin = true;
			}

			// This block repeats the passport_tv branch of onClick, so the two must change
			// together. Phone mode gives a phone keypad and a plain-text name field; account mode
			// gives a text account field and a masked web password field.
			mAccountEt.setHint(isPhoneLogin ? R.string.sign_phone : R.string.enter_phone_email);
			mAccountEt.setInputType(isPhoneLogin ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
			mPasswordEt.setHint(isPhoneLogin ? R.string.student_name : R.string.email_pwd);
			mPasswordEt.setInputType(isPhoneLogin ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			mPassportTv.setText(isPhoneLogin ? R.string.login_passport : R.string.login_phone);
			mNextBtn.setText(isPhoneLogin ? R.string.next : R.string.login);
		}
		// Independent of the block above. With LOGIN_FLAG "1" but an empty saved name, the login
		// method's empty check just shows the enter-phone or enter-account alert.
		if (SharedPreferencesUtils.getPrefString(this, "LOGIN_FLAG", "0").equals("1")) {
			String loginName = SharedPreferencesUtils.getPrefString(this, "LOGIN_NAME", "");
			String loginPass = AESX3.aesDecode(SharedPreferencesUtils.getPrefString(this, "LOGIN_PW", ""), "YOUR_AES_KEY");
			// Uses the mode just restored, or the static value left from earlier if no name was
			// saved.
			if (isPhoneLogin) {
				PhoneLogin(loginName, loginPass);
			} else {
				PassportLogin(loginName, loginPass);
			}
		}
	}

	/**
	 * Checks the stored access token. On Status 1 it saves phone and encoded name as the login,
	 * sets LOGIN_FLAG "1" and LOGIN_TYPE "2". On any other status it sets LOGIN_FLAG "0" and
	 * alerts that the session timed out.
	 */
	private void VerifyU2AccessToken(final String phone, final String name) {
		// A fresh random guid per request makes each signature input different.
		String guid = UUID.randomUUID().toString();
		String token = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String paramsSrt = "VerifyU2AccessToken" + "YOUR_APP_ID" + guid + token + "YOUR_SIGN_SECRET";
		// The whole concatenation (method, app id, guid, token, secret) is lowercased before MD5,
		// so the hash ignores case in the token.
		paramsSrt = paramsSrt.toLowerCase();

		String sign = Utils.MD5(paramsSrt);

		RequestParams accessTokenRequest = new RequestParams();
		accessTokenRequest.addBodyParameter("method", "VerifyU2AccessToken");
		accessTokenRequest.addBodyParameter("appid", "YOUR_APP_ID");
		accessTokenRequest.addBodyParameter("u2AccessToken", token);
		accessTokenRequest.addBodyParameter("guid", guid);
		accessTokenRequest.addBodyParameter("sign", sign);
		HttpUtils accessTokenHttp = new HttpUtils();
		accessTokenHttp.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://accounts.example/apis/usersv2.ashx", accessTokenRequest,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String result) {
						LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = " + result);
						try {
							JSONObject resultJson = new JSONObject(result);
							// Status is read as an int here, whereas U2Login compares it as the
							// string "1".
							if (resultJson.getInt("Status") == 1) {
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_NAME", phone);
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_PW",
										AESX3.Encode(name, "YOUR_AES_KEY"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_FLAG", "1");
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_TYPE", "2");
							} else {
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_FLAG", "0");
								// Clearing the flag stops loginInit from auto-submitting on the
								// next launch.
								alert("手机登录已超时，请重新登录！");
							}
						} catch (JSONException e) {
							alert("登录失败，请稍后再试！");
							e.printStackTrace();
							// Only the parse-error path dismisses the dialog here; the success
							// path leaves it as it is.
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						if (mDialog != null) {
							mDialog.dismiss();
						}

					}
				});
	}

	private void initData() {
		onclick(mQuestionTv, mPassportTv, mNextBtn, rl_newbornEntrance);
	}

	/**
	 * Any message dismisses the "not bound" alert fragment; getStudentCodeByUserId posts one with
	 * a 1000 ms delay. If dismiss throws, the exception is caught and the loading dialog is closed
	 * instead.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {

				if (alertDialogFragment != null) {
					alertDialogFragment.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();

				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

		}
	};

	/**
	 * Dispatches by view id for the four views registered through onclick in initData, after the
	 * base class handles the click first.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.question_tv:

			// The help page depends on the current mode. Both open WebViewActivity with Type "3";
			// only the phone branch records an analytics event.
			if (isPhoneLogin) {
				MobclickAgent.onEvent(LoginActivity.this, "yudaowenti_mobile");
				String urlString = "http://learning.example/Mobile_Student_Login/mobileLoginHelp";
				Bundle bundle = new Bundle();
				Intent homeActivityIntent = new Intent(LoginActivity.this, WebViewActivity.class);
				bundle.putString("UrlString", urlString);
				bundle.putString("Type", "3");
				homeActivityIntent.putExtras(bundle);
				startActivity(homeActivityIntent);
			} else {
				String urlString = "http://learning.example/Mobile_Student_Login/passportLoginHelp";
				Bundle bundle = new Bundle();
				Intent homeActivityIntent = new Intent(LoginActivity.this, WebViewActivity.class);
				bundle.putString("UrlString", urlString);
				bundle.putString("Type", "3");
				homeActivityIntent.putExtras(bundle);
				startActivity(homeActivityIntent);
			}

			break;
		case R.id.next_btn:

			hideKeyboard();
			// Trimmed before validation, so input made only of spaces counts as empty. In phone
			// mode the second field holds the student name.
			String lognName = mAccountEt.getText().toString().trim();
			String logiPass = mPasswordEt.getText().toString().trim();

			if (isPhoneLogin) {
				PhoneLogin(lognName, logiPass);
			} else {
				PassportLogin(lognName, logiPass);
			}

			break;
		case R.id.passport_tv:

			// Flipping the mode does not touch LOGIN_TYPE; that is saved only after a successful
			// login.
			isPhoneLogin = !isPhoneLogin;

			mAccountEt.setHint(isPhoneLogin ? R.string.sign_phone : R.string.enter_phone_email);
			mAccountEt.setInputType(isPhoneLogin ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
			mPasswordEt.setHint(isPhoneLogin ? R.string.student_name : R.string.email_pwd);
			mPasswordEt.setInputType(isPhoneLogin ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			mPassportTv.setText(isPhoneLogin ? R.string.login_passport : R.string.login_phone);
			mNextBtn.setText(isPhoneLogin ? R.string.next : R.string.login);
			// Both fields are cleared, so a value typed for one mode is never submitted under the
			// other mode's rules.
			mAccountEt.setText("");
			mPasswordEt.setText("");
			MobclickAgent.onEvent(LoginActivity.this, "passport");

			break;
		case R.id.newborn_entrance_rl:
			// Besides the URL and Type "3", this entry passes IsNewbornEntrance and IsHiddenTitle
			// as the string "true" to WebViewActivity.
			String urlString = "http://portal.example/";

			MobclickAgent.onEvent(LoginActivity.this, "xinshengrukou");
			Bundle bundle = new Bundle();
			Intent homeActivityIntent = new Intent(LoginActivity.this, WebViewActivity.class);
			bundle.putString("UrlString", urlString);
			bundle.putString("IsNewbornEntrance", "true");
			bundle.putString("Type", "3");
			bundle.putString("IsHiddenTitle", "true");
			homeActivityIntent.putExtras(bundle);
			startActivity(homeActivityIntent);

			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure only shows its alert. An empty phone gives
	 * enter_phone; a valid phone with an empty name gives enter_student_name. The loading dialog
	 * opens only when all checks pass.
	 */
	private void PhoneLogin(final String phone, final String name) {
		if (TextUtils.isEmpty(phone)) {
			alert(getResources().getString(R.string.enter_phone));
		} else if (!StringValid.mobilePhone(phone)) {
			alert(getResources().getString(R.string.valid_phone));
		} else if (TextUtils.isEmpty(name)) {
			alert(getResources().getString(R.string.enter_student_name));
		} else {
			// From here on, every exit of the request chain has to dismiss mDialog.
			mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
			getUserIdByPhone(phone, name);
		}
	}

	/**
	 * 根据手机号获取userid
	 * 
	 * @param phone
	 * @param name
	 */
	private void getUserIdByPhone(final String phone, final String name) {
		// The sign is MD5 of the lowercased concatenation of method name, app id, guid, mobile
		// number and secret, in that order, matching the body parameters below.
		String guid = UUID.randomUUID().toString();
		String paramsSrt = "GetU2UserIdByMobileV5" + "YOUR_APP_ID" + guid + phone + "YOUR_SIGN_SECRET";
		paramsSrt = paramsSrt.toLowerCase();

		String sign = Utils.MD5(paramsSrt);
		RequestParams prams = new RequestParams();
		prams.addBodyParameter("method", "GetU2UserIdByMobileV5");
		prams.addBodyParameter("appid", "YOUR_APP_ID");
		prams.addBodyParameter("mobile", phone);
		prams.addBodyParameter("guid", guid);
		prams.addBodyParameter("sign", sign);
		HttpUtils accountIDHttp = new HttpUtils();
		accountIDHttp.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://accounts.example/apis/usersv2.ashx", prams,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String result) {
						LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = " + result);
						// The whole response body is stored as USERID and passed unparsed as the
						// checkUserId of the next request.
						SharedPreferencesUtils.setPrefString(LoginActivity.this, "USERID", result);
						// Name and phone are saved before the student search, so they stay in
						// preferences even if later steps fail.
						SharedPreferencesUtils.setPrefString(LoginActivity.this, "STUDENTNAME", name);
						SharedPreferencesUtils.setPrefString(LoginActivity.this, "ENTERPHONE", phone);
						getStudentCode(phone, name, result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 获取孩子的信息
	 * 
	 * @param phone
	 * @param name
	 * @param userId
	 */
	private void getStudentCode(final String phone, final String name, String userId) {
		// This request carries no signature; it sends name, phone, the user id from the previous
		// step and a separate app id.
		RequestParams stuRequestParams = new RequestParams();
		stuRequestParams.addBodyParameter("studentName", name);
		stuRequestParams.addBodyParameter("mobilePhone", phone);
		stuRequestParams.addBodyParameter("checkUserId", userId);
		stuRequestParams.addBodyParameter("appid", "YOUR_MDM_APP_ID");
		HttpUtils stuHttp = new HttpUtils();
		stuHttp.HttpRequestByPost(this, getResources().getString(R.string.loading), "http://students.example/1/student/relation/search_and_check",
				stuRequestParams, new IRequestCallBack() {

					@Override
					public void onSuccess(String result) {
						LogUtil.d("HTTP", "PhoneLogin getStudentCode = " + result);

						try {
							JSONObject stuJs = new JSONObject(result);
							// A missing "students" key or bad JSON throws into the catch below,
							// which closes the dialog without any alert.
							final JSONArray array = stuJs.getJSONArray("students");

							// An empty list shows find_nobody. Otherwise an SMS is sent in either
							// branch; the only difference is the value of isSendLoginSms.
							if (array != null && array.length() != 0) {
								SharedPreferencesUtils.getPrefString(LoginActivity.this, "ACCESSTOKEN", "");
								// getInt throws when isUseridBindingMe is absent, which also lands
								// in the catch and closes the dialog silently.
								if(1 == stuJs.getInt("isUseridBindingMe")){
									isSendLoginSms = true;
									SmsUtil.sendLoginSms(LoginActivity.this, phone, new SmsUtil.SendSmsCallBack() {
										
										@Override
										public void sendLoginSmsCallBack(String status) {
											// Only status "1" moves on to CheckSMSActivity; any
											// other status just closes the dialog and shows no
											// message.
											if(status.equals("1")){
												ArrayList<String> studentCodes = new ArrayList<String>();
												// An entry without studentCode is skipped, so the
												// list can be shorter than the array: three students
												// with one code missing give two codes.
												for (int i = 0; i < array.length(); i++) {
													try {
														JSONObject stuJsonObjectTemp = array.getJSONObject(i);
														String studentCode = stuJsonObjectTemp.getString("studentCode");
														studentCodes.add(studentCode);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												if (mDialog != null) {
													mDialog.dismiss();
												}
												// studentCodes, phone and name go onto the inherited
												// sendBundle right before CheckSMSActivity is
												// opened.
												sendBundle.putStringArrayList("studentCodes", studentCodes);
												sendBundle.putString("phone", phone);
												sendBundle.putString("name", name);
												pullInActivity(CheckSMSActivity.class);
											}else{
												if (mDialog != null) {
													mDialog.dismiss();
												}
											}
										}
									});
								}else{
									// Same flow as the bound branch, with the flag set to false.
									isSendLoginSms = false;
									SmsUtil.sendLoginSms(LoginActivity.this, phone, new SmsUtil.SendSmsCallBack() {
										
										@Override
										public void sendLoginSmsCallBack(String status) {
											if(status.equals("1")){
												ArrayList<String> studentCodes = new ArrayList<String>();
												for (int i = 0; i < array.length(); i++) {
													try {
														JSONObject stuJsonObjectTemp = array.getJSONObject(i);
														String studentCode = stuJsonObjectTemp.getString("studentCode");
														studentCodes.add(studentCode);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												if (mDialog != null) {
													mDialog.dismiss();
												}
												sendBundle.putStringArrayList("studentCodes", studentCodes);
												sendBundle.putString("phone", phone);
												sendBundle.putString("name", name);
												pullInActivity(CheckSMSActivity.class);
											}else{
												if (mDialog != null) {
													mDialog.dismiss();
												}
											}
										}
									});
								}
							} else {
								// The dialog is closed before the alert, so the message is not
								// hidden behind the loading view.
								if (mDialog != null) {
									mDialog.dismiss();
								}
								alert(getResources().getString(R.string.find_nobody));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, final String msg) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				});
	}

	// 证件号登陆
	private void PassportLogin(String userName, String passWord) {
		// The account passes if it is a valid mobile number or a valid email. The checks run in
		// order and stop at the first alert.
		if (TextUtils.isEmpty(userName)) {
			alert(getResources().getString(R.string.please_enter_phone_email));
		} else if (!StringValid.mobilePhone(userName) && !StringValid.checkEmail(userName)) {
			alert(getResources().getString(R.string.enter_valid_phone_email));
		} else if (TextUtils.isEmpty(passWord)) {
			alert(getResources().getString(R.string.please_pwd));
		} else {
			mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
			U2Login(userName, passWord);
		}
	}

	/**
	 * The sign covers the raw user and password, lowercased with the method, app id, guid and
	 * secret, while the body carries AES-encoded copies. Passwords that differ only in case
	 * therefore give the same sign.
	 */
	private void U2Login(final String user, final String pwd) {
		String guid = UUID.randomUUID().toString();

		String paramsSrt = "CheckLoginV3App" + "YOUR_APP_ID" + guid + user + pwd + "YOUR_SIGN_SECRET";
		paramsSrt = paramsSrt.toLowerCase();
		String sign = Utils.MD5(paramsSrt);

		String encodeUser = AESX3.Encode(user, "YOUR_AES_KEY");
		String encodePwd = AESX3.Encode(pwd, "YOUR_AES_KEY");

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("method", "CheckLoginV3App");
		requestParams.addBodyParameter("appid", "YOUR_APP_ID");
		requestParams.addBodyParameter("encodeUser", encodeUser);
		requestParams.addBodyParameter("encodePwd", encodePwd);
		requestParams.addBodyParameter("guid", guid);
		requestParams.addBodyParameter("accessTokenOption", "1");
		requestParams.addBodyParameter("sign", sign);

		HttpUtils loginHttp = new HttpUtils();
		loginHttp.HttpRequestByPost(LoginActivity.this, getResources().getString(R.string.logining), "http://accounts.example/apis/usersv2.ashx", requestParams,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String result) {

						// 响应中含有AccessToken，不写入日志
						LogUtil.d("HTTP", "U2Login login response received");

						try {
							JSONObject js = new JSONObject(result);
							// On success, Data holds escaped JSON, so backslashes are removed
							// before it is parsed and before it is stored as USERINFO.
							if ("1".equals(js.getString("Status"))) {
								JSONObject datajs = new JSONObject(js.getString("Data").replace("\\", ""));

								// These writes happen before the student lookup, with LOGIN_FLAG
								// "1" and LOGIN_TYPE "1", so the next launch restores account mode
								// and logs in again even if the lookup finds no student.
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "USER_NAME", datajs.getString("NickName"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "PASSWORD",
										AESX3.Encode(pwd, "YOUR_AES_KEY"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "USERINFO", js.getString("Data").replace("\\", ""));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "USERID", datajs.getString("UserId"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "ACCESSTOKEN", datajs.getString("AccessToken"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_NAME", user);
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_PW", AESX3.Encode(pwd, "YOUR_AES_KEY"));
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_FLAG", "1");
								SharedPreferencesUtils.setPrefString(LoginActivity.this, "LOGIN_TYPE", "1");

								// The loading dialog stays open here; getStudentCodeByUserId
								// closes it.
								getStudentCodeByUserId(datajs.getString("UserId"), datajs.getString("AccessToken"));

							} else {
								if (mDialog != null) {
									mDialog.dismiss();
								}
								// Any non-"1" status shows the server's Message text.
								alert(js.getString("Message"));
							}
						} catch (Exception e) {
							// Any exception, including a missing Data field, only closes the
							// dialog and shows no alert.
							if (mDialog != null) {
								mDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, final String msg) {
						LogUtil.d("HTTP", "error = " + error + "   msg = " + msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}

						// The alert is posted with runOnUiThread so it is shown on the main
						// thread.
						runOnUiThread(new Runnable() {
							public void run() {
								alert(msg);
							}
						});
					}
				});
	}

	/**
	 * 学生信息获取
	 * 
	 * @param userid
	 * @param accessToken
	 */
	private void getStudentCodeByUserId(String userid, String accessToken) {
		// Looks up the students linked to the user id and access token from U2Login. On success it
		// closes the dialog first, whatever the response holds.
		RequestParams stuRequestParams = new RequestParams();
		stuRequestParams.addBodyParameter("userId", userid);
		stuRequestParams.addBodyParameter("accessToken", accessToken);
		stuRequestParams.addBodyParameter("appId", "YOUR_MDM_APP_ID");
		HttpUtils stuHttp = new HttpUtils();
		stuHttp.HttpRequestByPost(this, getResources().getString(R.string.logining), "http://students.example/1/student/relation/search_by_userid",
				stuRequestParams, new IRequestCallBack() {

					@Override
					public void onSuccess(final String result) {
						if (mDialog != null) {
							mDialog.dismiss();
						}

						LogUtil.d("HTTP", "U2Login getStudentId = " + result);

						// Parsing and all UI changes run inside runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									final JSONObject studentIdJs = new JSONObject(result);

									// 账号已绑定学生时保存学生信息并进入主页，否则显示提示
									if (1 == studentIdJs.getInt("isUseridBindingMe")) {
										// Only the first student is saved. An empty array makes
										// getJSONObject(0) throw, which is only printed, so
										// nothing appears and the dialog is already closed.
										JSONArray array = studentIdJs.getJSONArray("students");
										JSONObject jsonObject = array.getJSONObject(0);
										SharedPreferencesUtils.setPrefString(LoginActivity.this, "STUDENTNAME",
												studentIdJs.getString("studentName"));
										SharedPreferencesUtils.setPrefString(LoginActivity.this, "STUDENTCODE", jsonObject.getString("studentCode"));
										SharedPreferencesUtils.setPrefString(LoginActivity.this, "SCHOOLID", jsonObject.getString("schoolId"));
										SharedPreferencesUtils.setPrefString(LoginActivity.this, "SCHOOLNAME", jsonObject.getString("schoolName"));
										// cardCode and signUrl are written only when present, so
										// values saved by an earlier login stay when they are
										// absent.
										if (jsonObject.has("cardCode")) {
											SharedPreferencesUtils.setPrefString(LoginActivity.this, "CARDCODE", jsonObject.getString("cardCode"));
										}
										if (jsonObject.has("signUrl")) {
											SharedPreferencesUtils.setPrefString(LoginActivity.this, "SIGNURL", jsonObject.getString("signUrl"));
										}

										pullInActivity(MainActivity.class);
									} else {
										// With no bound student, the sign_info alert is shown and
										// mHandler closes it one second later; the user stays on
										// this screen.
										alertDialogFragment = new AlertDialogFragment();
										alertDialogFragment.setDialogFragment(R.drawable.alert,
												getResources().getString(R.string.sign_info));
										alertDialogFragment.show(getSupportFragmentManager(), "signinfo");

										// 一秒钟后关闭提示框
										mHandler.sendEmptyMessageDelayed(0, 1000);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}

					@Override
					public void onFailure(HttpException error, final String msg) {
						LogUtil.d("HTTP", "s = " + msg);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Back closes the app and all screens opened through pullIn, and consumes the event. If either
	 * call throws, the dialog is closed and default Back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				closeApp();
				closeAllPullIn();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
