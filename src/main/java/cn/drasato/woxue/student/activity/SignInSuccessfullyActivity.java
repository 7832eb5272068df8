/*
 * Shows the details of a successful class sign-in, read from a JSON string passed in the launching
 * intent under the key SignInSuccessfullyInfo. onCreate injects the views before initView parses
 * the string and fills them, since the text views are null until injection.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

@ContentView(R.layout.activity_signin_successfully)
public class SignInSuccessfullyActivity extends BaseActivity {

	@ViewInject(R.id.signin_successfully_class_address)
	private TextView tv_classLocation;

	@ViewInject(R.id.signin_successfully_class_seat)
	private TextView tv_studentSeat;

	@ViewInject(R.id.signin_successfully_class_name)
	private TextView tv_className;

	@ViewInject(R.id.signin_successfully_class_time)
	private TextView tv_classTime;

	@ViewInject(R.id.signin_successfully_teacher_name)
	private TextView tv_classTeacher;

	@ViewInject(R.id.signin_successfully_student_name)
	private TextView tv_studentName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.signin_successfully_title);
		// The window pans rather than resizing when a soft keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		initData();
	}

	/**
	 * Raw JSON extra as received; it stays null when the extra is missing.
	 */
	String signInInfo;

	private void initView() {
		Bundle bundle = null;
		try {
			// getExtras gives null when the intent carries no extras. The getString below then
			// fails inside the second try and is caught, leaving the views as laid out.
			bundle = getIntent().getExtras();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			signInInfo = bundle.getString("SignInSuccessfullyInfo");
			Log.d("SignInSuccessfullyInfo", "SignInSuccessfullyInfo : "
					+ signInInfo);
			// A null or empty string skips every view update.
			if (signInInfo != null && !signInInfo.equals("")) {
				JSONObject jsonObject = new JSONObject(signInInfo);
				// getString throws when a key is missing, and since all seven are read before any
				// view is set, one missing key leaves every view unchanged.
				String roomName = jsonObject.getString("roomName");
				String className = jsonObject.getString("className");
				String classBegin = jsonObject.getString("classBegin");
				String classEnd = jsonObject.getString("classEnd");
				String studentName = jsonObject.getString("studentName");
				String seatNo = jsonObject.getString("seatNo");
				String teacherName = jsonObject.getString("teacherName");

				tv_studentName.setText(studentName);
				tv_className.setText(className);
				tv_classTeacher.setText(teacherName);
				tv_classLocation.setText(roomName);
				// Keeps the first five characters of each time, e.g. "08:30:00" and "10:00:00"
				// become "08:30 ~ 10:00" with tabs around the tilde. A value shorter than five
				// characters throws here, after name, class, teacher and room are already shown,
				// leaving the time and seat unset.
				tv_classTime.setText((classBegin.subSequence(0, 5)) + "\t~\t"
						+ (classEnd.subSequence(0, 5)));
				tv_studentSeat.setText(seatNo);
			}
		} catch (Exception e) {
		}

	}

	private void initData() {
	}
}
