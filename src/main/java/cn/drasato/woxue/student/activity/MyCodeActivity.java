/*
 * Shows the student numbers bound to the logged-in user. onCreate turns the title bar's text
 * button into an "add" action that opens BindStudentCode, then loads data while data is still
 * empty. initData pads the list with blank header and footer rows and posts the stored token and
 * user id. Only a response whose isUseridBindingMe is "1" is kept in data and passed to initView,
 * which parses it into MyCode for MyCodeAdapter.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MyCodeAdapter;
import cn.drasato.woxue.student.bean.MyCode;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 我的学员号界面
 */
@ContentView(R.layout.activity_my_code)
public class MyCodeActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.shopping_cart_comfirm)
	private TextView comfirm;
	/**
	 * Holds the last accepted response; it starts empty, so the load in onCreate always runs for a
	 * new instance.
	 */
	private String data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, getResources().getString(R.string.me_code));
		comfirm.setVisibility(View.VISIBLE);
		comfirm.setText("添加");
		if (TextUtils.isEmpty(data)) {
			initData();
		}
		comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullInActivity(BindStudentCode.class);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		// 在列表首尾添加空白占位
		TextView textView = new TextView(this);

		// Blank 10-pixel-high header and footer rows give spacing at the top and bottom of the
		// list; they are added before the adapter is set.
		textView.setText(" ");
		textView.setHeight(10);

		listview.addHeaderView(textView);
		TextView footView = new TextView(this);
		footView.setText(" ");
		footView.setHeight(10);
		listview.addFooterView(footView);
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("appId", "202");
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this, getResources().getString(R.string.loading),
				"http://data.example/1/student/relation/search_by_userid", params, new IRequestCallBack() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject root = new JSONObject(response);
							String resultCode = root.getString("isUseridBindingMe");
							// Any other value leaves the list with only the blank header and
							// footer; a missing key throws, which is caught and still dismisses
							// the dialog.
							if ("1".equals(resultCode)) {
								data = response;
								initView(response);
							}
							mDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							mDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						mDialog.dismiss();
					}
				});
	}

	/**
	 * 加载完数据之后初始化View
	 * 
	 * @param response
	 *            网络请求数据
	 */
	private void initView(String response) {
		// The whole response is parsed again as a single MyCode object and shown through a new
		// adapter each time.
		MyCode myCode = JsonUtil.fromJson(response, MyCode.class);
		MyCodeAdapter mAdapter = new MyCodeAdapter(this, myCode);
		listview.setAdapter(mAdapter);
	}
}
