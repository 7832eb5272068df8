/*
 * Lets a student add a new delivery address or edit an existing one, then posts it to the order
 * API. Watchers on four text fields keep flags that tint the submit button, and submit re-checks
 * those flags, validates again, and picks the add or edit request by whether a DeliverAddress
 * arrived in the bundle. The region comes from three linked wheels in a popup, fed by name-keyed
 * maps that initProvinceDatas builds once from a bundled JSON asset. The wheels write the address
 * text and districtCode into shared fields that the requests later read.
 */
package cn.drasato.woxue.student.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.DeliverAddress;
import cn.drasato.woxue.student.bean.DistrictList;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.util.StringUtils;
import cn.drasato.woxue.student.util.StringValid;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.selectlocation.ItemData;
import cn.drasato.woxue.student.view.selectlocation.ListOne;
import cn.drasato.woxue.student.view.selectlocation.ListTwo;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * The layout is bound by the xUtils ContentView annotation together with ViewUtils.inject in
 * onCreate, which also fills every ViewInject field, so nothing here calls setContentView.
 */
@ContentView(R.layout.activity_edit_address)
public class EditAddressActivity extends BaseActivity {

	@ViewInject(R.id.edit_address_name)
	EditText et_name;
	@ViewInject(R.id.edit_address_phone)
	EditText et_phone;
	@ViewInject(R.id.edit_address_street)
	EditText et_street;
	@ViewInject(R.id.edit_address_postcode)
	EditText et_postcode;

	@ViewInject(R.id.edit_address_address)
	TextView tv_address;
	@ViewInject(R.id.edit_address_submit)
	Button button_submit;

	private PopupWindow popupWindow;

	/**
	 * Each flag is true while its field holds non-blank text after trimming. The district has no
	 * flag, so the button can turn green with no region picked; submit then stops at the
	 * district-name check if the address text is empty.
	 */
	boolean b_name = false;
	boolean b_mobile = false;
	boolean b_street = false;
	boolean b_postCode = false;

	/**
	 * These are copies of the field text taken at submit time. districtCode is the exception: it
	 * is set from the existing address or by the region popup, and sent as it stands.
	 */
	String name;
	String mobile;
	String districtName;
	String street;
	String postCode;
	String districtCode;

	/**
	 * Non-null only when editing. It switches submit to the edit request and supplies the id sent
	 * with it.
	 */
	DeliverAddress deliverAddress;
	
	DistrictList districtList;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private LoadingDialog mDialog;
	private RelativeLayout rl_cancel;
	private RelativeLayout rl_confirm;

	/**
	 * Region data keyed by display name. Provinces map to their city names, cities map to their
	 * district names, and mZipcodeDatasMap maps a district name to its code. A name that repeats
	 * in the asset keeps only the last value put.
	 */
	protected String[] mProvinceDatas;
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * The current wheel selection. The confirm button and the district wheel copy mCurrentZipCode
	 * into districtCode.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	protected Map<String, String[]> citisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> districtDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> zipcodeDatasMap = new HashMap<String, String>();


	/**
	 * initProvinceDatas runs before the view setup so the arrays exist when the address popup
	 * opens. initData must come before initView because initView prefills the form from
	 * deliverAddress.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.add_address);
		initProvinceDatas();

		initData();
		initView();
	}

	private void initData() {
		// A missing "DeliverAddress" entry leaves deliverAddress null, which selects the add flow
		// on submit.
		deliverAddress = (DeliverAddress) receiveBundle.getSerializable("DeliverAddress");
	}

	private void initView() {
		// The fields are filled before the watchers are attached, so no watcher fires here. The
		// four flags are therefore set by hand, treating every prefilled field as filled even when
		// the stored value is empty.
		if (deliverAddress != null) {
			et_name.setText(deliverAddress.getName());
			et_phone.setText(deliverAddress.getMobile());
			tv_address.setText(deliverAddress.getDistrictName());
			districtCode = deliverAddress.getDistrictCode();
			et_street.setText(deliverAddress.getStreet());
			et_postcode.setText(deliverAddress.getPostCode());
			b_name = true;
			b_mobile = true;
			b_street = true;
			b_postCode = true;
		}

		// All four watchers follow one pattern: afterTextChanged recomputes only its own flag from
		// trimmed text, then tints the button green when all four flags are true and gray
		// otherwise. Example: typing and then deleting down to a lone space leaves the name flag
		// false, because trim gives an empty string.
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String s_name = et_name.getText().toString().trim();
				if (s_name != null && !s_name.equals("")) {
					b_name = true;
				} else {
					b_name = false;
				}
				if (b_name && b_mobile && b_street && b_postCode) {
					button_submit.setBackgroundResource(R.color.green);
				} else {
					button_submit.setBackgroundResource(R.color.item_gray);
				}

			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String s_phone = et_phone.getText().toString().trim();
				if (s_phone != null && !s_phone.equals("")) {
					b_mobile = true;
				} else {
					b_mobile = false;
				}
				if (b_name && b_mobile && b_street && b_postCode) {
					button_submit.setBackgroundResource(R.color.green);
				} else {
					button_submit.setBackgroundResource(R.color.item_gray);
				}
			}
		});
		et_street.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String s_street = et_street.getText().toString().trim();
				if (s_street != null && !s_street.equals("")) {
					b_street = true;
				} else {
					b_street = false;
				}
				if (b_name && b_mobile && b_street && b_postCode) {
					button_submit.setBackgroundResource(R.color.green);
				} else {
					button_submit.setBackgroundResource(R.color.item_gray);
				}
			}
		});
		et_postcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String s_postcode = et_postcode.getText().toString().trim();
				if (s_postcode != null && !s_postcode.equals("")) {
					b_postCode = true;
				} else {
					b_postCode = false;
				}
				if (b_name && b_mobile && b_street && b_postCode) {
					button_submit.setBackgroundResource(R.color.green);
				} else {
					button_submit.setBackgroundResource(R.color.item_gray);
				}
			}
		});
	}
	/**
	 * Opens the region picker over the form and hides the keyboard left open from the text fields.
	 */
	@OnClick(R.id.edit_address_address)
	public void editAdressClick(View v){
		showPopWindow();
		hideKeyboard();
	}
	
	/**
	 * The gray button is still clickable. This guard ignores taps without a message until all four
	 * flags are true, and the chosen method then repeats a stricter validation.
	 */
	@OnClick(R.id.edit_address_submit)
	public void submitButtonClick(View v){
		if (b_name&&b_mobile&&b_street&&b_postCode) {
			if (deliverAddress!=null) {
				fixAddress();
			}else {
				submitNewAddess();
			}
		}
	}
	
	/**
	 * Validates in a fixed order and alerts on the first failure only, so the user sees one
	 * message per tap. Unlike the flags, these checks use untrimmed text, and they also require a
	 * valid mobile number and a six-character postcode. For example, 10008 has five characters and
	 * yields the postcode error.
	 */
	private void submitNewAddess() {
		name = et_name.getText().toString();
		mobile = et_phone.getText().toString();
		districtName = tv_address.getText().toString();
		street = et_street.getText().toString();
		postCode = et_postcode.getText().toString();

		if (name == null || name.equals("")) {
			alert(getResources().getString(R.string.user_name_null));
			return;
		} else if (mobile == null || mobile.equals("")) {
			alert(getResources().getString(R.string.user_phone_null));
			return;
		} else if (!StringValid.mobilePhone(mobile)) {
			alert(getResources().getString(R.string.user_phone_error));
			return;
		} else if (districtName == null || districtName.equals("")) {
			alert(getResources().getString(R.string.user_city_null));
			return;
		} else if (street == null || street.equals("")) {
			alert(getResources().getString(R.string.user_street_null));
			return;

		} else if (postCode == null || postCode.equals("")) {
			alert(getResources().getString(R.string.user_poscode_null));

			return;
		} else if (postCode.length() != 6) {
			alert(getResources().getString(R.string.user_poscode_error));
			return;
		}

		// The loading dialog is created before the request and dismissed in both callbacks.
		mDialog = new LoadingDialog(EditAddressActivity.this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));

		String urlString = "http://wxorder.example//API_Order/addressAdd";
		// Session values come from shared preferences with empty-string defaults, so a missing
		// value is still sent, just as an empty field.
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String userId = SharedPreferencesUtils.getPrefString(this, "USERID", "");
		String userName = SharedPreferencesUtils.getPrefString(this, "USER_NAME", "");
		String schoolId = SharedPreferencesUtils.getPrefString(this, "SCHOOLID", "");
		String schoolName = SharedPreferencesUtils.getPrefString(this, "SCHOOLNAME", "");
		String studentCode = SharedPreferencesUtils.getPrefString(this, "STUDENTCODE", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("studentCode", studentCode);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("schoolName", schoolName);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("districtCode", districtCode);
		params.addBodyParameter("districtName", districtName);
		params.addBodyParameter("street", street);
		params.addBodyParameter("postCode", postCode);
		// New addresses are sent as the default address, while the edit request sends false.
		params.addBodyParameter("isDefault", "true");
		HttpUtils http = new HttpUtils();

		http.HttpRequestByPost(EditAddressActivity.this,
				getResources().getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String json) {

						Log.d("RequestParams","accessTokenresponse : " + json);
						try {
							// An empty error string means success, and the activity finishes. Any
							// other string shows the failure alert. A JSON parse error is
							// swallowed and shows nothing, but the dialog is still dismissed after
							// the try.
							JSONObject obj = new JSONObject(json);
							String strError = obj.getString("error");
							if (strError.equals("")) {
								alert(getResources().getString(R.string.edit_address_succeed));
								finish();
							} else {
								alert(getResources().getString(R.string.edit_address_failure));

							}
						} catch (Exception e) {

						}
						mDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The message from the HTTP layer is shown as it stands.
						alert(msg);
						mDialog.dismiss();
					}
				});
	}
	
	/**
	 * 修改收货地址
	 */
	private void fixAddress() {
		// Runs the same checks in the same order as the add flow. The edit request sends fewer
		// session fields than add: only the token and school id, plus the stored address id.
		name = et_name.getText().toString();
		mobile = et_phone.getText().toString();
		districtName = tv_address.getText().toString();
		street = et_street.getText().toString();
		postCode = et_postcode.getText().toString();

		if (name == null || name.equals("")) {
			alert(getResources().getString(R.string.user_name_null));
			return;
		} else if (mobile == null || mobile.equals("")) {
			alert(getResources().getString(R.string.user_phone_null));
			return;
		} else if (!StringValid.mobilePhone(mobile)) {
			alert(getResources().getString(R.string.user_phone_error));
			return;
		} else if (districtName == null || districtName.equals("")) {
			alert(getResources().getString(R.string.user_city_null));
			return;
		} else if (street == null || street.equals("")) {
			alert(getResources().getString(R.string.user_street_null));
			return;

		} else if (postCode == null || postCode.equals("")) {
			alert(getResources().getString(R.string.user_poscode_null));

			return;
		} else if (postCode.length() != 6) {
			alert(getResources().getString(R.string.user_poscode_error));
			return;
		}

		mDialog = new LoadingDialog(EditAddressActivity.this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));

		String urlString = "http://wxorder.example//API_Order/addressEdit";
		String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
		String schoolId = SharedPreferencesUtils.getPrefString(this, "SCHOOLID", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		// deliverAddress is non-null here because submit calls this method only when it is set.
		params.addBodyParameter("id", deliverAddress.getId());
		params.addBodyParameter("schoolId", schoolId);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("districtCode", districtCode);
		params.addBodyParameter("districtName", districtName);
		params.addBodyParameter("street", street);
		params.addBodyParameter("postCode", postCode);
		params.addBodyParameter("isDefault", "false");

		HttpUtils http = new HttpUtils();

		http.HttpRequestByPost(EditAddressActivity.this,
				getResources().getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String json) {
						// Handles the reply the same way as the add flow, without logging it.
						try {
							JSONObject obj = new JSONObject(json);
							String strError = obj.getString("error");
							if (strError.equals("")) {
								alert(getResources().getString(R.string.edit_address_succeed));
								finish();
							} else {
								alert(getResources().getString(R.string.edit_address_failure));

							}
						} catch (Exception e) {

						}
						mDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						alert(msg);
						mDialog.dismiss();
					}
				});
	}
	
	/**
	 * Reads districtList.json as a three-level list of provinces, cities and districts and
	 * flattens it into the name-keyed maps. The first province, its first city and that city's
	 * first district become the starting selection. Any Throwable is printed and stops the
	 * filling, for example a missing asset, a null list or an empty district list under the first
	 * city. That leaves mProvinceDatas null or only partly filled.
	 */
	protected void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("districtList.json");
			String jsonString = StringUtils.convertStreamToString(input);
			List<ListTwo> provinceList = JsonUtil.fromJson(jsonString, new TypeToken<List<ListTwo>>() {
			}.getType());
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getsName();
				List<ListOne> cityList = provinceList.get(0).getList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getsName();
					List<ItemData> districtList = cityList.get(0).getList();
					mCurrentDistrictName = districtList.get(0).getsName();
					mCurrentZipCode = districtList.get(0).getsCode();
				}
			}
			// Names fill the array in asset order, which is the order the province wheel shows.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getsName();
				List<ListOne> cityList = provinceList.get(i).getList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getsName();
					List<ItemData> districtList = cityList.get(j).getList();
					String[] distrinctNameArray = new String[districtList.size()];
					ItemData[] distrinctArray = new ItemData[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						ItemData districtModel = new ItemData(districtList.get(k).getsCode(), districtList.get(k)
								.getsName());
						// Keyed by district name with sCode as the value. This is the code that
						// ends up in districtCode.
						mZipcodeDatasMap.put(districtList.get(k).getsName(), districtList.get(k).getsCode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getsName();
					}
					// The district array is keyed by city name alone, so this relies on city names
					// being unique across provinces.
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				mCitisDatasMap.put(provinceList.get(i).getsName(), cityNames);
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a fresh picker view each time it opens and reuses one PopupWindow. The province wheel
	 * starts at index 0, and updateCities cascades to the city and district wheels, writing
	 * partial text into the address field as it goes.
	 */
	public void showPopWindow() {
		// 滚动选择时地址栏随之改变；未确认就关闭时恢复打开前的地址和代码
		final String address = tv_address.getText().toString();
		// Kept as finals so the dismiss listener of this opening can restore them.
		final String code = districtCode;
		View view = View.inflate(this, R.layout.popup_window_choose_address, null);
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		rl_cancel = (RelativeLayout) view.findViewById(R.id.popup_window_cancel);
		rl_confirm = (RelativeLayout) view.findViewById(R.id.popup_window_confirm);
		// mProvinceDatas must be non-null here; only initProvinceDatas sets it.
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Together these leave the city and district wheels at index 0, with the current names on
		// the first city and district of the selected province.
		updateCities();
		updateAreas();
		rl_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		rl_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss runs the dismiss listener at once, which restores the earlier text and
				// code. The chosen values are written only after that; moving these two lines
				// above dismiss would let the restore erase the choice. The result reads like
				// province, tab, city, tab, district.
				popupWindow.dismiss();
				tv_address.setText(mCurrentProviceName+"\t"+mCurrentCityName+"\t"+mCurrentDistrictName);
				districtCode = mCurrentZipCode;
			}
		});
		// Changing listeners fire on each step while a wheel scrolls, so the lower wheels and the
		// address text follow the scroll.
		mViewProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		mViewCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreas();
			}
		});
		mViewDistrict.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes the current city's district array, which is the same array the
				// district wheel's adapter shows.
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
				mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
				tv_address.setText(mCurrentProviceName+"\t"+mCurrentCityName+"\t"+mCurrentDistrictName);
				districtCode = mCurrentZipCode;
			}
		});
		// The window is created once and kept in the field. Later openings replace only its
		// content view and listeners.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(view);
		// Replaced on each opening so the values it restores belong to this opening.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_address.setText(address);
				districtCode = code;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		// A touch outside the window dismisses it, which also triggers the restore. Returning true
		// consumes that touch; all other touches pass on.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isResult = false;
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					popupWindow.dismiss();
					isResult = true;
				}
				return isResult;
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);		
		popupWindow.update();
	}

	/**
	 * Reads the province wheel index, stores the province name, shows it alone in the address
	 * field, and loads that province's cities into the city wheel at index 0. An out-of-range
	 * index, or a province with no cities, gives a one-entry wheel holding an empty string, and
	 * the stored province name stays as it was.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		String[] cities = null;
		if (mProvinceDatas.length > pCurrent) {
			mCurrentProviceName = mProvinceDatas[pCurrent];
			tv_address.setText(mCurrentProviceName);
			cities = mCitisDatasMap.get(mCurrentProviceName);
		}		
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Works the same way one level down. It reads the city index, stores the city name, shows the
	 * province and city separated by a tab, and loads that city's districts with index 0 selected.
	 * mCitisDatasMap must hold the current province name, because its array is read without a null
	 * check.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		String[] areas = null;
		if (mCitisDatasMap.get(mCurrentProviceName).length > pCurrent) {
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			tv_address.setText(mCurrentProviceName+"\t"+mCurrentCityName);
			areas = mDistrictDatasMap.get(mCurrentCityName);
		}		
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
		// The first district becomes the current one, and its code is looked up by name. A name
		// absent from the map gives a null code.
		mCurrentDistrictName = areas[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
	}
}
