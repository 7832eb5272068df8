/*
 * Shows the shopping hub screen, with entries for continuing classes, searching classes, the cart
 * and a sign-up guide page, and keeps number badges on the continue-class and cart entries.
 * onCreateView inflates the layout and starts two POST requests whose callbacks fill the badges,
 * then binds the views. onResume starts the same two requests again, so the counts are refreshed
 * each time the fragment comes back to the front. The search entry first asks the server whether
 * searching is open, and isLoading keeps a second tap from starting another check while one is
 * pending.
 */
package cn.drasato.woxue.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.ContinueClassActivity;
import cn.drasato.woxue.student.activity.SearchClassActivity;
import cn.drasato.woxue.student.activity.ShoppingCartActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.bean.ClassDescribe;
import cn.drasato.woxue.student.bean.ClassesContinueItem;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends Fragment implements View.OnClickListener{
	View view;
	RelativeLayout rl_ContinueClass,rl_shoppingCart,rl_searchClass;
	RelativeLayout rl_register;
	private ImageButton ib_back;
	private TextView tv_title;
	/**
	 * Read once in onCreate and shared by the continue-class request, the cart request and the
	 * sign-up URL; a token saved after onCreate is not seen by these.
	 */
	String accessToken;
	DBService shoppingCartDBService;
	List<ClassDescribe> describes;
	TextView tv_cartNumber,tv_continueNumber;
	private LoadingDialog mDialog;
	/**
	 * Set while the search check is pending and cleared by both of its callbacks, so taps on the
	 * search entry are ignored until the server answers.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty string is the fallback, so requests still go out without a saved token.
		accessToken = SharedPreferencesUtils.getPrefString(getActivity(), "ACCESSTOKEN", "");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shopping, container, false);
		// Both requests are started before initView binds the badge views, and their callbacks run
		// later and write into those views.
		shoppingCartDBService=DBService.getInstance(getActivity());
		getContinueClass();
		getShoppingCartNumber();
		initView();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	
	private void initShoppingCartSize(){
		describes=shoppingCartDBService.getListClassInfo();
		// 购物车数量
		if(describes!=null){
			if(describes.size()==0){
				tv_cartNumber.setVisibility(View.GONE);
			}else{
				tv_cartNumber.setText(describes.size()+"");
			}
		}else{
			tv_cartNumber.setVisibility(View.GONE);
		}
	}
	
	
	private void initView(){
		rl_ContinueClass = (RelativeLayout)view.findViewById(R.id.shopping_continue_class);
		rl_searchClass = (RelativeLayout)view.findViewById(R.id.shopping_search_class);
		rl_shoppingCart = (RelativeLayout)view.findViewById(R.id.shopping_cart);
		// 我学报名
		rl_register = (RelativeLayout)view.findViewById(R.id.fragment_shopping_register_rl);
		
		tv_cartNumber = (TextView)view.findViewById(R.id.fragment_shopping_cart_number);
		tv_continueNumber = (TextView)view.findViewById(R.id.continue_class_number);
		
		rl_ContinueClass.setOnClickListener(this);
		rl_searchClass.setOnClickListener(this);
		rl_shoppingCart.setOnClickListener(this);
		rl_register.setOnClickListener(this);
		
		tv_title = (TextView) view.findViewById(R.id.common_text_tv);
		ib_back = (ImageButton) view.findViewById(R.id.commom_left_btn);

		// The shared title bar has a back button, which is hidden on this screen.
		tv_title.setText(R.string.shopping);
		ib_back.setVisibility(View.GONE);
		// Both badges start hidden and only become visible when a response carries a non-zero
		// count.
		tv_cartNumber.setVisibility(View.GONE);
		tv_continueNumber.setVisibility(View.GONE);
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// pullInActivity belongs to BaseActivity, so this cast needs the host activity to be a
		// BaseActivity.
		case R.id.shopping_continue_class:
			((BaseActivity)getActivity()).pullInActivity(ContinueClassActivity.class);
			MobclickAgent.onEvent(getActivity(), "continueclass_yingyeting");
			break;
		case R.id.shopping_search_class:
			if(!isLoading){
				MobclickAgent.onEvent(getActivity(), "searchclass_yingyeting");
				// The search screen is not opened here; searchClassCheck opens it only if the
				// server reports searching as open.
				searchClassCheck();
			}
			break;
		case R.id.shopping_cart:
			((BaseActivity)getActivity()).pullInActivity(ShoppingCartActivity.class);
			MobclickAgent.onEvent(getActivity(), "shoppingcart_yingyeting");
			break;
		case R.id.fragment_shopping_register_rl:
			MobclickAgent.onEvent(getActivity(), "registerstrategy_yingyeting");
			// The access token is sent as a query parameter so the web page can identify the user.
			String urlString = "http://portal.example//Mobile_API_User/signUpIllustration?accessToken="+accessToken;
			  
			Bundle bundle = new Bundle();
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			bundle.putString("UrlString", urlString);
			// The web view screen receives the URL and a Type of "3"; the shopping web view
			// fragment sends "2" for the pages it hands off.
			bundle.putString("Type", "3");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		}
	}
	
	// Loads the continue-class list and shows its count
	private void getContinueClass(){
		String appId,schoolId,userId,studentCode; 
		// The same fixed appId goes with the search check request.
		appId = "202";
		schoolId = SharedPreferencesUtils.getPrefString(getActivity(), "SCHOOLID", "");
		userId = SharedPreferencesUtils.getPrefString(getActivity(), "USERID", "");
		studentCode = SharedPreferencesUtils.getPrefString(getActivity(), "STUDENTCODE", "");
		String urlString = "http://mdm.example//1/student/continue_classes/";
		Log.d("urlString", "urlString : " + urlString);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId", appId);
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("studentCode", studentCode);
		
		HttpUtils http = new HttpUtils();
		// The loading text is passed along with the URL, the body parameters and the callback.
		http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						Log.d("responseresponse", "responseresponse : " + response);
						// The parsed list goes into a static field on the application object, so
						// other code can read it without fetching it again.
						WoXueApplication.classesItems = JsonUtil.fromJson(response, new TypeToken<List<ClassesContinueItem>>(){}.getType());
						// A null or empty list leaves the badge as it was, which after initView is
						// hidden; for example, two items make the badge show "2".
						if(WoXueApplication.classesItems == null || WoXueApplication.classesItems.size() == 0 ){
						}else {
							tv_continueNumber.setVisibility(View.VISIBLE);
							tv_continueNumber.setText(WoXueApplication.classesItems.size()+""	);
						}
					}
					
					@Override
					public void onFailure(HttpException e, String message) {
					}
		});
	}
	
	
	private void getShoppingCartNumber(){
		String urlString = "http://portal.example/Mobile_BusinessHall_Cart/del";
		Log.d("urlString", "urlString : " + urlString);
		
		// Only the token and an empty class value are sent; the reply's Status field is read as
		// the cart count.
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("class", "");
		
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					
					String status = object.getString("Status");
					if(status!=null){
						// A Status of "0" hides the badge; any other value is shown as is and
						// stored as an int in WoXueApplication.shoppingcar, so "3" shows "3" and
						// stores 3.
						if(status.equals("0")){
							tv_cartNumber.setVisibility(View.GONE);
						}else{
							tv_cartNumber.setVisibility(View.VISIBLE);
							tv_cartNumber.setText(status);
							WoXueApplication.shoppingcar = Integer.valueOf(status);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException e, String message) {
			}
		});
		
	}
	
	private void searchClassCheck(){
		// The flag is set before the dialog is shown and the request starts, so onClick rejects
		// taps until a callback clears it.
		isLoading = true;
		mDialog = new LoadingDialog(getActivity());
		mDialog.show(LoadingDialog.LoadingType.LOADING,getResources().getString(R.string.loading));
		String urlString = "http://mdm.example//1/student/souke/check";
		Log.d("urlString", "urlString : " + urlString);
		// These locals hide the field of the same name, so this request reads the token fresh from
		// preferences.
		String accessToken,appId,schoolId;
		accessToken = SharedPreferencesUtils.getPrefString(getActivity(), "ACCESSTOKEN", "");
		appId = "202";
		schoolId = SharedPreferencesUtils.getPrefString(getActivity(), "SCHOOLID", "");
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId", appId);
		params.addBodyParameter("schoolId", schoolId);
		
		Log.d("HttpRequestByPost", "urlString : " + urlString);
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(getActivity(), getResources().getString(R.string.loading), urlString, params, new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						Log.d("HttpRequestByPost", "HttpRequestByPost : " + response);
						// The dialog is closed and the flag cleared before parsing, so a bad reply
						// cannot leave the screen blocked.
						mDialog.dismiss();
						isLoading = false;
						try {
							JSONObject jsonObject = new JSONObject(response);
							String open = jsonObject.getString("open");
							// The fragment may have been detached while the request was running;
							// isAdded keeps getActivity from being used when there is no activity.
							if("1".equals(open) && isAdded()){
								((BaseActivity)getActivity()).pullInActivity(SearchClassActivity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onFailure(HttpException e, String message) {
						Log.d("HttpRequestByPost", "onFailure : " + e.toString() + " : " + message);
						mDialog.dismiss();
						isLoading = false;
					}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShoppingFragment");
		// These requests also ran in onCreateView, so the first display sends each of them twice.
		getContinueClass();
		getShoppingCartNumber();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShoppingFragment");
	}
	
}
