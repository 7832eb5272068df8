/*
 * Collects a phone number and student name, checks them, and posts them with the stored access
 * token to a student search endpoint. When the reply lists at least one student, an SMS is sent to
 * the phone and CheckSMSActivity is opened with the phone, the name and every returned
 * studentCode. Both help text views open WebViewActivity on a help page with Type "3".
 */
package cn.drasato.woxue.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.SmsUtil;
import cn.drasato.woxue.student.util.StringValid;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_more_info)
public class MoreInfoActivity extends BaseActivity {

	@ViewInject(R.id.account_et)
	private EditText mAccountEt;
	@ViewInject(R.id.question_tv)
	private TextView mQuestionTv;
	@ViewInject(R.id.forget_tv)
	private TextView mForgetInfoTv;
	@ViewInject(R.id.next_btn)
	private Button mNextBtn;
	@ViewInject(R.id.password_et)
	private EditText mPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.more_info);
		initData();

	}

	private void initData() {
		onclick(mForgetInfoTv, mQuestionTv, mNextBtn);
		showSoftInput(mAccountEt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both help views fall through to the same WebView launch.
		case R.id.forget_tv:
		case R.id.question_tv:
			String urlString = "http://portal.example/Mobile_Student_Login/passportConfirmHelp";
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, WebViewActivity.class);
			bundle.putString("UrlString", urlString);
			bundle.putString("Type", "3");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.next_btn:
			// Checks run in order: empty phone, then phone format, then empty name. Only the first
			// failing check is alerted. The name is read from mPwdEt.
			final String phone = mAccountEt.getText().toString().trim();
			String name = mPwdEt.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				alert(getResources().getString(R.string.enter_phone));
			} else if (!StringValid.mobilePhone(phone)) {
				alert(getResources().getString(R.string.valid_phone));
			} else if (TextUtils.isEmpty(name)) {
				alert(getResources().getString(R.string.enter_student_name));
			} else {
				hideKeyboard();
				mDialog.show(LoadingDialog.LoadingType.LOADING,
						getResources().getString(R.string.loading));
				
				getStudentCode(phone, name);
			}
			break;

		default:
			break;
		}
	}

	private void getStudentCode(final String phone, final String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("studentName", name);
		params.addBodyParameter("mobilePhone", phone);
		params.addBodyParameter("accessToken",
				SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", ""));
		params.addBodyParameter("appId", "YOUR_APP_ID");
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(
				this,
				getResources().getString(R.string.loading),
				"http://mdm.example/1/student/relation/search_and_check", params,
				new IRequestCallBack() {
					@Override
					public void onSuccess(String jsonStr) {
						LogUtil.d("HTTP", "moreinfo getStudentCode = "
								+ jsonStr);
						if (mDialog != null) {
							mDialog.dismiss();
						}
						try {
							JSONArray codes = new JSONObject(jsonStr)
									.getJSONArray("students");
							// An empty students array keeps the user here with an alert. A reply
							// without "students" only prints the JSONException after the dialog
							// has already closed.
							if (codes.length() == 0) {
								alert(getResources()
										.getString(R.string.no_code));
							} else {
								ArrayList<String> codeList = new ArrayList<String>();
								for (int i = 0; i < codes.length(); i++) {
									codeList.add(codes.getJSONObject(i)
											.getString("studentCode"));
								}
								// The SMS goes out before the phone, name and codes are put in
								// sendBundle and pullInActivity is called.
								SmsUtil.sendSms(
										MoreInfoActivity.this,
										phone);
								sendBundle.putString("phone", phone);
								sendBundle.putString("name", name);
								sendBundle.putStringArrayList("studentCodes",
										codeList);
								pullInActivity(CheckSMSActivity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure closes the dialog without showing any message.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}
				});
	}

}
