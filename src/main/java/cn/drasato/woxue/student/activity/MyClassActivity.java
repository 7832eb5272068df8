/*
 * Shows the student's classes in a sticky-header list. initData checks the network first and, if
 * it is online, posts the stored token and user id. It parses the response into a list of
 * MyClassList and hands that list to initView. The empty-state layout is shown when there is no
 * network, the request fails, the parse gives null or the list is empty.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MyClassAdapter;
import cn.drasato.woxue.student.bean.MyClassList;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.NetWorkUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 我的班级界面
 */
@ContentView(R.layout.activity_my_class)
public class MyClassActivity extends BaseActivity {
	@ViewInject(R.id.list_my_class)
	private StickyListHeadersListView mListView;
	private ArrayList<MyClassList> myClassLists;// 我的班级集合
	private MyClassAdapter myClassAdapter;
	@ViewInject(R.id.my_class_is_null)
	private RelativeLayout rl_my_class_is_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.my_class);

		MobclickAgent.onEvent(this, "wodebanji");

		initData();
	}

	/**
	 * 初始化班级数据
	 */
	private void initData() {
		// With no network no request is sent and only the empty-state layout is shown.
		if (!NetWorkUtil.checkNetworkState(MyClassActivity.this)) {
			rl_my_class_is_null.setVisibility(View.VISIBLE);
		} else {
			String urlString = "http://data.example//1/student/classes/";
			String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
			String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("accessToken", accessToken);
			params.addBodyParameter("appId", "202");
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("classState", "0");
			mDialog = new LoadingDialog(this);
			mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
			HttpUtils http = new HttpUtils();
			http.HttpRequestByPost(this, getResources().getString(R.string.loading), urlString, params,
					new IRequestCallBack() {
						@Override
						public void onSuccess(String response) {
							// JsonUtil.fromJson returning null (e.g. a body that isn't a JSON
							// array) goes to the else branch rather than to initView, which would
							// fail on a null list.
							myClassLists = JsonUtil.fromJson(response, new TypeToken<ArrayList<MyClassList>>() {
							}.getType());
							if (myClassLists != null) {
								initView();
							}else{
								rl_my_class_is_null.setVisibility(View.VISIBLE);
							}
							// The dialog is dismissed after the view update on success, and first
							// on failure.
							mDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							mDialog.dismiss();
							rl_my_class_is_null.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * 展示界面
	 */
	private void initView() {
		// initView must only be called with a non-null myClassLists; an empty list shows the
		// placeholder instead of the list.
		if (myClassLists.size() == 0) {
			rl_my_class_is_null.setVisibility(View.VISIBLE);
		} else {
			// The adapter is created only once and keeps the list it was given at that point;
			// later calls only reattach it and notify it.
			if (myClassAdapter == null) {
				myClassAdapter = new MyClassAdapter(MyClassActivity.this, myClassLists);
			}
			mListView.setAdapter(myClassAdapter);
			myClassAdapter.notifyDataSetChanged();
		}
	}

}
