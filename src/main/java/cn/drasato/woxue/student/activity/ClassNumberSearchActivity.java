/*
 * Searches for a class by the number the user types and opens its course page in WebViewActivity.
 * submitClick rejects an empty input and calls getClassDetail. That method posts the number with
 * the access token, student code and school id read from SharedPreferences, then builds the page
 * address from the classInfo in the reply. A LoadingDialog covers each request and is dismissed on
 * success and on failure.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_class_number_search)
public class ClassNumberSearchActivity extends BaseActivity {

	@ViewInject(R.id.common_text_tv)
	TextView tv_title;

	@ViewInject(R.id.class_number_search_input)
	EditText et_classNumber;

	@ViewInject(R.id.class_number_search_submit)
	Button btn_submit;

	@ViewInject(R.id.class_number_search_clear)
	ImageView iv_clear;

	String classNumber;
	/**
	 * Filled from the ClassCode extra in initData. The search itself uses the typed number
	 * instead.
	 */
	String classCode;
	String fees;
	/**
	 * A new dialog is created for each request in getClassDetail.
	 */
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.class_number_search);
		initData();
		initView();
	}

	private void initData() {
		// Any exception is swallowed, so missing extras leave classCode null instead of crashing
		// onCreate.
		Bundle bundle = getIntent().getExtras();
		try {
			classCode = bundle.getString("ClassCode");
		} catch (Exception e) {
		}
	}

	private void initView() {
		et_classNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon appears on any change, including setText(""), and nothing here
				// hides it again.
				iv_clear.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_classNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus erases the input, so every return to the field starts empty.
				if (hasFocus) {
					et_classNumber.setText("");
				}
			}
		});
	}

	@OnClick({ R.id.class_number_search_clear })
	public void clearInputClick(View view) {
		et_classNumber.setText("");
	}

	@OnClick({ R.id.class_number_search_submit })
	public void submitClick(View view) {

		MobclickAgent.onEvent(this, "sousuokecheng_banhao");
		classNumber = et_classNumber.getText().toString();
		Log.d("ticketCode", "ticketCode " + classNumber);
		// The input is not trimmed, so a number made only of spaces is still sent.
		if (classNumber != null && !classNumber.equals("")) {
			getClassDetail(classNumber);
		} else {
			alert(getString(R.string.class_number_null));
		}
	}

	@OnClick({ R.id.common_back_ll })
	public void backClick(View view) {
		finish();
	}

	private void getClassDetail(String classNumber) {
		RequestParams rp = new RequestParams();
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String urlString = "http://mdm.example/2/student/class_detail";
		String studentCode = SharedPreferencesUtils.getPrefString(this, "STUDENTCODE", "");
		String schoolId = SharedPreferencesUtils.getPrefString(this, "SCHOOLID", "");
		rp.addBodyParameter("accessToken", accessToken);
		rp.addBodyParameter("appId", "YOUR_APP_ID");
		rp.addBodyParameter("classCode", classNumber);
		rp.addBodyParameter("studentCode", studentCode);
		rp.addBodyParameter("schoolId", schoolId);

		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading), urlString, rp,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						Log.d("ClassNumberSearchActivity", "responseresponse : " + response);
						mDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							// A reply without classInfo counts as not found and shows the failure
							// alert.
							if (json.has("classInfo")) {
								JSONObject jsonclassInfo = json.getJSONObject("classInfo");
								// These locals shadow the classCode field and use the server's
								// values, not the typed number.
								String classCode = jsonclassInfo.getString("classCode");
								String schoolId = jsonclassInfo.getString("schoolId");
								JSONArray jsonArray = jsonclassInfo.getJSONArray("teachers");
								// The first teacher supplies teacherCode. It stays empty when the
								// teachers array is empty.
								String teacherCode = "";
								if (!(jsonArray == null || jsonArray.length() == 0)) {
									JSONObject jsonteacherCode = (JSONObject) jsonArray.get(0);
									teacherCode = jsonteacherCode.getString("teacherCode");
								}
								String accessToken = SharedPreferencesUtils.getPrefString(
										ClassNumberSearchActivity.this, "ACCESSTOKEN", "");
								// Values are appended without URL encoding. Example: teacherCode
								// T1, schoolId S1 and classCode C1 give
								// ...course?teacherCode=T1&schoolId=S1&classCode=C1&accessToken=
								// followed by the token.
								StringBuffer stringBuffer = new StringBuffer();
								stringBuffer.append("http://web.example//Mobile_BusinessHall_Lesson/course?");
								stringBuffer.append("teacherCode=" + teacherCode);
								stringBuffer.append("&schoolId=" + schoolId);
								stringBuffer.append("&classCode=" + classCode);
								stringBuffer.append("&accessToken=" + accessToken);
								sendBundle.putString("UrlString", stringBuffer.toString());
								sendBundle.putString("Type", "1");
								pullInActivity(WebViewActivity.class);
							} else {
								alert(getResources().getString(R.string.class_number_search_failure));
							}

						} catch (Exception e) {
							// Missing keys or malformed JSON are only logged. The dialog is
							// already gone, so the user sees no message.
							LogUtil.d("Exception", "e : " + e.toString());
							Log.d("ClassNumberSearchActivity", "responseresponse : " + response);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("ClassNumberSearchActivity", "responseresponse : " + error.toString() + " : "
								+ msg);
						// A network failure only dismisses the dialog and shows no alert.
						mDialog.dismiss();
					}
				});
	}

}
