/*
 * Lists the student's orders fetched with a fixed state, page size and time range. The list is
 * shown through UnFinishedFragmentAdapter, or the two empty-state texts are shown instead.
 * initData posts the request with identity values from shared preferences, and the callback hands
 * the data array to initView. initView fills the list or falls back to isSuccess(false). Loading
 * starts from onResume, and from setUserVisibleHint the first time the page becomes visible. The
 * isLoading flag makes sure only one request is in flight at a time.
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
import cn.drasato.woxue.student.adapter.UnFinishedFragmentAdapter;
import cn.drasato.woxue.student.bean.MyOrderDescribe;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnFinishedFragment extends Fragment {

	private View parentView;
	protected ListView mListView;
	private UnFinishedFragmentAdapter mAdapter;

	private LoadingDialog mDialog;
	private TextView empty_title_data,empty_data;
	
	/**
	 * Null until the first successful parse; setUserVisibleHint uses a null value to mean no data
	 * has been loaded yet.
	 */
	List<MyOrderDescribe> dataList;
	
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_order_listview,
				container, false);

		mListView = (ListView) parentView.findViewById(R.id.listview);
		// A blank text view 10 pixels high is added as both header and footer, giving the rows
		// some space at the top and bottom.
		TextView tv = new TextView(getActivity());
		tv.setText(" ");
		tv.setHeight(10);
		mListView.addHeaderView(tv);
		mListView.addFooterView(tv);
		
		empty_title_data = (TextView) parentView.findViewById(R.id.empty_title_data);
		empty_data = (TextView) parentView.findViewById(R.id.empty_data);
		
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume reloads the orders unless a request is already running.
		if(!isLoading){
			initData();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d("hidden", "isVisibleToUser : " + isVisibleToUser);
		if(isVisibleToUser){
			// A visible page loads only when nothing has been fetched yet; after that, reloads
			// come from onResume.
			if(dataList==null && !isLoading){
				initData();
			}
		}
	}

	public void initView(String jsonarray) {
		// The data string is parsed as a JSON array of MyOrderDescribe. If the parse gives null,
		// size() throws, and the catch in the success callback shows the empty state.
		dataList = JsonUtil.fromJson(jsonarray, new TypeToken<ArrayList<MyOrderDescribe>>(){}.getType());

		Log.d("dataList", "dataList : " + dataList.size());
		// A new adapter is built on every load, replacing the old list rather than adding to it.
		if(dataList.size()!=0){
			mAdapter= new UnFinishedFragmentAdapter(getActivity(), dataList);
			mListView.setAdapter(mAdapter);
			isSuccess(true);
		}else{
			isSuccess(false);
		}
	}

	private void initData() {
		isLoading = true;
		mDialog = new LoadingDialog(getActivity());
		// The dialog stays up until one of the callbacks dismisses it.
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources()
				.getString(R.string.loading));

		String accessToken, studentCode, userId,userName,schoolId,schoolName;
		accessToken = SharedPreferencesUtils.getPrefString(getActivity(),
				"ACCESSTOKEN", "");
		studentCode = SharedPreferencesUtils.getPrefString(getActivity(),
				"STUDENTCODE", "");
		userId = SharedPreferencesUtils.getPrefString(getActivity(),
				"USERID", "");
		userName = SharedPreferencesUtils.getPrefString(getActivity(),
				"USER_NAME", "");
		
		schoolId = SharedPreferencesUtils.getPrefString(getActivity(),
				"SCHOOLID", "");
		schoolName = SharedPreferencesUtils.getPrefString(getActivity(),
				"SCHOOLNAME", "");
		
		
		String urlString = "http://orders.example//API_Order/orderGetList";
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("schoolName", schoolName);
		// The state, page size and time range values are sent exactly as written.
		params.addBodyParameter("state","0");
		params.addBodyParameter("pageSize","0");
		params.addBodyParameter("timeRange","2");
		
		
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

			@Override
			public void onSuccess(String response) {
				// The flag and dialog are cleared before parsing, so a bad reply still allows the
				// next onResume to reload.
				isLoading = false;
				mDialog.dismiss();
				Log.d("UnFinishedFragment", "UnFinishedFragment : " + response);
				try {
					JSONObject json = new JSONObject(response);
					// Only a state of "1" counts as success. Any other state, a missing key or an
					// error thrown inside initView leads to isSuccess(false).
					if ("1".equals(json.getString("state"))) {
						initView(json.getString("data"));
					} else {
						json.getString("error");
						isSuccess(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess(false);
				}
			}

			@Override
			public void onFailure(HttpException e, String message) {
				// A network failure shows the empty-state texts, the same as an empty list.
				isSuccess(false);
				isLoading = false;
				mDialog.dismiss();
			}

		});
	}
	
	/**
	 * true shows the list and hides both empty texts; false hides the list and shows them, so
	 * exactly one of the two is visible.
	 */
	private void isSuccess(boolean isSetView){
		if(!isSetView){
			mListView.setVisibility(View.GONE);
			empty_title_data.setVisibility(View.VISIBLE);
			empty_data.setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			empty_title_data.setVisibility(View.GONE);
			empty_data.setVisibility(View.GONE);
		}
	} 
	
}
