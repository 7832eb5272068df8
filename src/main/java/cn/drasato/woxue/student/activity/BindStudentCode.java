/*
 * Runs the screen where a user enters a phone number and a student name, checks both locally, then
 * posts them with the stored user id to a student search service. If students come back and the
 * response's isUseridBindingMe flag is 1, it sends an SMS and opens CheckSMSActivity, carrying the
 * student codes, phone and name in sendBundle. The phone and name fields hold the last trimmed
 * input and are read by the later request and SMS steps, so onClick must set them before
 * getStudentCode runs. The shared loading dialog mDialog is shown before the request and dismissed
 * on the failure, empty-result and found paths. Two more helpers fetch a user id by phone with a
 * signed request and post student codes to create a binding.
 */
package cn.drasato.woxue.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import cn.drasato.woxue.student.view.AlertDialog;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定学号
 */
@ContentView(R.layout.bind_student_code)
public class BindStudentCode extends BaseActivity{
	/**
	 * Last trimmed phone input, set in onClick and read later by getStudentCode and sendSMS.
	 */
	private String phone = "";
	@ViewInject(R.id.next_btn)
	private Button mNextBtn;
	@ViewInject(R.id.account_et)
	private TextView mPhoneTv;
	@ViewInject(R.id.password_et)
	private TextView mNameTv;
	@ViewInject(R.id.question_tv)
	private TextView question_tv;

	/**
	 * Last trimmed student name, set in onClick and sent by getStudentCode and sendSMS.
	 */
	private String name = "";
	/**
	 * Holds the dialog made by the latest alertDialog call; each call replaces it.
	 */
	AlertDialog alertDialog;
	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true,getResources().getString(R.string.bind_student));
		initData();
	}

	private void initData(){
		showSoftInput(mPhoneTv);
		onclick(mNextBtn);
		question_tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the help page in WebViewActivity, passing the URL and a type value as
				// bundle extras.
				String urlString = "http://learning.example/Mobile_Student_Login/passportConfirmHelp";
				Bundle mBundle = new Bundle();
				Intent it = new Intent(BindStudentCode.this, WebViewActivity.class);
				mBundle.putString("UrlString", urlString);
				mBundle.putString("Type", "3");
				it.putExtras(mBundle);
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.commom_left_btn:
				hideKeyboard();
				pullOutActivity();
				break;

			case R.id.next_btn:
				hideKeyboard();
				// Trimming means whitespace-only input such as "  " becomes "" and fails the empty
				// check below.
				phone = mPhoneTv.getText().toString().trim();
				name = mNameTv.getText().toString().trim();

				// The checks run in order and each returns after one alert, so only the first
				// problem is reported.
				if(TextUtils.isEmpty(phone)){
					alert(getResources().getString(R.string.enter_phone));
					return;
				}
				if(!StringValid.mobilePhone(phone)){
					alert(getResources().getString(R.string.valid_phone));
					return;
				}
				if(TextUtils.isEmpty(name)){
					alert(getResources().getString(R.string.enter_student_name));
					return;
				}
				// The loading dialog stays up until a getStudentCode callback dismisses it.
				mDialog.show(LoadingDialog.LoadingType.LOADING,getResources().getString(R.string.loading));
				MobclickAgent.onEvent(this, "xueyuanhao");
				// The stored user id defaults to "" when absent and is sent as checkUserId.
				String userId = SharedPreferencesUtils.getPrefString(BindStudentCode.this, "USERID", "");
				getStudentCode(userId);
				break;
		}
	}

	/**
	 * 根据手机获取u2userId
	 */
	private void getUserIdByPhone(String phone, final String name) {
		// A new random guid goes into the signed text, so the signature differs on each call.
		String guid = UUID.randomUUID().toString();
		String text = "GegF6MjfzUiDfOtercaT0BVXW_YXOSEOXJ_FXZ_UN" + guid + phone + "YOUR_SIGN_SECRET";
		// The whole concatenation, including guid and phone, is lowercased before hashing into the
		// sign parameter.
		String sign = Utils.MD5(text.toLowerCase());
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "GetU2UserIdByMobileV5");
		params.addBodyParameter("appid", "YOUR_PASSPORT_APP_ID");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("guid", guid);
		params.addBodyParameter("sign", sign);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.HttpRequestByPost(this, getResources().getString(R.string.loading), "https://accounts.example/apis/usersv2.ashx", params, new IRequestCallBack() {

			@Override
			public void onSuccess(String responseInfo) {
				LogUtil.d("HTTP", "PhoneLogin getUserIdByPhone = "+responseInfo);
				// The raw response body is passed straight on as the user id for the student
				// search.
				getStudentCode(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 根据学生信息获取学号
	 * @param userId
	 */
	private void getStudentCode(final String userId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("studentName", name);
		params.addBodyParameter("mobilePhone", phone);
		params.addBodyParameter("checkUserId", userId);
		params.addBodyParameter("appid", "YOUR_MDM_APP_ID");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.HttpRequestByPost(this, getResources().getString(R.string.loading), "https://records.example/1/student/relation/search_and_check", params, new IRequestCallBack() {
			@Override
			public void onSuccess(String responseInfo) {
				LogUtil.d("HTTP", "PhoneLogin getStudentCode = " + responseInfo);
				try {
					JSONObject object = new JSONObject(responseInfo);
					JSONArray jsonArray = object.getJSONArray("students");
					// An empty students array means no match, so the dialog is closed and a
					// not-found alert shown.
					if(jsonArray == null || jsonArray.length() == 0){
						if(mDialog != null){
							mDialog.dismiss();
						}
						alert(getResources().getString(R.string.find_nobody));
					}else{
						// Collects each studentCode in array order; a missing key throws
						// JSONException, which is caught below.
						final ArrayList<String> codelist = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							codelist.add(jsonObject.getString("studentCode"));
						}
						// Only a value of 1 continues to SMS verification; the static flag on
						// CheckSMSActivity is set before that screen starts. Any other value shows
						// an error dialog instead.
						if(1 == object.getInt("isUseridBindingMe")){
							CheckSMSActivity.isBindCover = true;
							sendSMS(codelist);
						}else{
							alertDialog(getResources().getString(R.string.me_code_error));
						}
						// Runs after either branch, so the loading dialog closes whether or not
						// the SMS step started.
						if(mDialog != null){
							mDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
	}
	//发短信
	private void sendSMS(ArrayList<String> mlist){
		// Sends the SMS to the entered phone, then fills sendBundle with codes, phone and name
		// before pullInActivity opens CheckSMSActivity.
		SmsUtil.sendSms(BindStudentCode.this, phone);
		sendBundle.putStringArrayList("studentCodes", mlist);
		sendBundle.putString("phone", phone);
		sendBundle.putString("name", name);
		pullInActivity(CheckSMSActivity.class);
	}

	public  void  alertDialog(String showMessage){
		// A new dialog is built on each call rather than reusing the field's previous one.
		alertDialog=new AlertDialog(this);
		alertDialog.setMessage(showMessage);
		alertDialog.show();
	}

	/**
	 * 绑定学生
	 */
	private void bindStudent(ArrayList<String> codelist){
		// Access token, user id and the saved ENTERPHONE value all come from preferences, each
		// defaulting to "".
		String accessToken = SharedPreferencesUtils.getPrefString(BindStudentCode.this, "ACCESSTOKEN",	"");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId", "YOUR_MDM_APP_ID");
		String userId = SharedPreferencesUtils.getPrefString(BindStudentCode.this, "USERID", "");
		params.addBodyParameter("userId", userId);
		// Codes are sent as indexed keys: a list ["a","b"] gives studentCodes[0]=a and
		// studentCodes[1]=b.
		for (int i = 0; i < codelist.size(); i++) {
			params.addBodyParameter("studentCodes["+i+"]", codelist.get(i));
		}
		String mobilePhone = SharedPreferencesUtils.getPrefString(BindStudentCode.this, "ENTERPHONE", "");
		params.addBodyParameter("mobilePhone", mobilePhone);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.HttpRequestByPost(this, getResources().getString(R.string.loading),"https://records.example/1/student/relation/create", params, new IRequestCallBack() {
			@Override
			public void onSuccess(final String responseInfo) {
				// The response is handled on the UI thread because it dismisses dialogs and shows
				// a fragment.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo);
							JSONArray jsonArray = jsonObject.getJSONArray("students");
							// A non-empty students array counts as a successful binding.
							if(jsonArray.length()>0){
								if(mDialog != null){
									mDialog.dismiss();
								}
								AlertDialogFragment fragment = new AlertDialogFragment();
								fragment.setDialogFragment(R.drawable.bind_success,getResources().getString(R.string.already_bind));
								MobclickAgent.onEvent(BindStudentCode.this, " bangdingchenggong");
								fragment.show(getSupportFragmentManager(), "alreadybind");
								// Three seconds (3000 ms) after the success dialog appears, the
								// app is closed and LoginActivity is started.
								fragment.getView().postDelayed(new Runnable() {
									@Override
									public void run() {
										closeApp();
										shiftActivity(LoginActivity.class);
									}
								},3000);
							}else{
								if(mDialog != null){
									mDialog.dismiss();
								}
								// An empty students array shows the bind error alert.
								alert(getResources().getString(R.string.bind_error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});

	}
}
