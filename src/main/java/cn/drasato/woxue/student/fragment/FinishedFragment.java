/*
 * Lists the student's completed orders, shown as a page that loads its data the first time it
 * becomes visible to the user. The request carries the stored token, student and school
 * identifiers with state 1. The JSON reply is parsed with Gson into the list shown by the adapter.
 * isSuccess switches between the list and the two empty-state texts whenever the request fails,
 * returns a non-1 state or yields no rows.
 */
package cn.drasato.woxue.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.FinishedFragmentAdapter;
import cn.drasato.woxue.student.bean.MyOrderDescribe;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.LoadingDialog.LoadingType;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FinishedFragment extends Fragment {
	protected ListView mListView;
	private LoadingDialog mDialog;
	private TextView empty_title_data;
	private TextView empty_data;
	private FinishedFragmentAdapter mAdapter;
	List<MyOrderDescribe> dataList;
	private View parentView;
	/**
	 * A single 10-pixel blank TextView is added as both header and footer to pad the list's top
	 * and bottom.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		parentView = inflater.inflate(R.layout.fragment_order_listview, container,
				false);

		
		mListView = (ListView) parentView.findViewById(R.id.listview);

		// ListView加入头部距离
		TextView headerTV = new TextView(getActivity());
		headerTV.setText(" ");
		headerTV.setHeight(10);
		// 加入头部view
		mListView.addHeaderView(headerTV);
		// 加入尾部View
		mListView.addFooterView(headerTV);

		empty_title_data = (TextView) parentView
				.findViewById(R.id.empty_title_data);
		empty_data = (TextView) parentView.findViewById(R.id.empty_data);

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("hidden", "hidden :onResume ");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d("hidden", "isVisibleToUser : " + isVisibleToUser);
		// Loads only while dataList is null. If a request fails, or the reply's state is not 1,
		// dataList stays null, so the next time the page becomes visible it requests again.
		if (isVisibleToUser) {
			if (dataList == null) {
				initData();
			}

		}

	}

	/**
	 * Parses the data array into MyOrderDescribe objects. Both a null and an empty result show the
	 * empty state, and only a non-empty list gets a new adapter.
	 */
	public void initView(String dataString) {
		Type listType = new TypeToken<ArrayList<MyOrderDescribe>>() {
		}.getType();
		dataList = JsonUtil.fromJson(dataString,
				listType);

		if (dataList == null || dataList.size() == 0) {
			isSuccess(false);
		} else {
			mAdapter = new FinishedFragmentAdapter(getActivity(), dataList);
			mListView.setAdapter(mAdapter);
			isSuccess(true);
		}
	}

	/**
	 * Shows a loading dialog, which each callback dismisses, and posts the stored credentials,
	 * with an empty string used for any preference not yet saved.
	 */
	private void initData() {

		mDialog = new LoadingDialog(getActivity());
		mDialog.show(LoadingType.LOADING,
				getResources().getString(R.string.loading));

		String token = SharedPreferencesUtils.getPrefString(
				getActivity(), "ACCESSTOKEN", "");
		String studentCode = SharedPreferencesUtils.getPrefString(
				getActivity(), "STUDENTCODE", "");
		String userId = SharedPreferencesUtils.getPrefString(
				getActivity(), "USERID", "");
		String userName = SharedPreferencesUtils.getPrefString(
				getActivity(), "USER_NAME", "");
		// 学校ID
		String schoolId = SharedPreferencesUtils.getPrefString(
				getActivity(), "SCHOOLID", "");
		// 学校名称
		String schoolName = SharedPreferencesUtils.getPrefString(
				getActivity(), "SCHOOLNAME", "");

		String urlString = "http://wxorder.drasato.cn//API_Order/orderGetList";

		// 提交表单
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", token);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		// 学校ID
		params.addBodyParameter("schoolId", schoolId);
		// 学校名称
		params.addBodyParameter("schoolName", schoolName);
		// 1:已完成
		params.addBodyParameter("state", "1");

		// A page size of 1000 fetches all completed orders in one request, with no paging.
		params.addBodyParameter("pageSize", "1000");

		Log.d("", "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.HttpRequestByPost(getActivity(), getResources()
				.getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						mDialog.dismiss();
						Log.d("FinishedFragment", "FinishedFragment : "
								+ response);
						try {
							JSONObject object = new JSONObject(response);
							// Only the string "1" counts as success. Any other state, or a parsing
							// exception such as a missing key, falls through to the empty view.
							if ("1".equals(object.getString("state"))) {
								initView(object.getString("data"));
							} else {
								isSuccess(false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							isSuccess(false);
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Log.d("UnFinishedFragment", "HttpException : " + e
								+ " String: " + msg);
						isSuccess(false);
						mDialog.dismiss();

					}
				});
	}

	/**
	 * true shows the list and hides both empty texts, and false does the reverse.
	 */
	private void isSuccess(boolean isSetView) {
		if (!isSetView) {
			mListView.setVisibility(View.GONE);
			empty_title_data.setVisibility(View.VISIBLE);
			empty_data.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			empty_title_data.setVisibility(View.GONE);
			empty_data.setVisibility(View.GONE);
		}

	}
}
