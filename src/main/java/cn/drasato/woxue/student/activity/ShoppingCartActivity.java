/*
 * Shows the user's course shopping cart, lets them tick items, and either sends the ticked class
 * codes on to order confirmation or deletes them on the server. The cart lives in the shared
 * WoXueApplication.shoppingCartList. getOrderList fills it from a POST request, and it is reused
 * from the previous fetch when there is no network. isSelectMap holds the tick state per class
 * code. Ticks come from the adapter through handler messages or from the select-all toggle, and
 * each change reruns calculationPrice to total the fees and sync the select-all icon. The label on
 * the top-right button decides what the bottom button does: while it reads "edit" the bottom
 * button submits, otherwise it deletes.
 */
package cn.drasato.woxue.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.adapter.CheckEnrollAdapter;
import cn.drasato.woxue.student.adapter.ShoppingCartAdapter;
import cn.drasato.woxue.student.bean.ShoppingCartDescribe;
import cn.drasato.woxue.student.bean.ShoppingCartItem;
import cn.drasato.woxue.student.bean.ShoppingCartList;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.NetWorkUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.ActionSheetDialog;
import cn.drasato.woxue.student.view.CustomDialog;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.NoScrollListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下单
 */
@ContentView(R.layout.activity_shopping_cart)
public class ShoppingCartActivity extends BaseActivity {
	@ViewInject(R.id.shopping_cart_comfirm)
	TextView tv_comfirm;
	@ViewInject(R.id.shopping_cart_select_all)
	ImageView iv_selectAll;
	@ViewInject(R.id.shopping_cart_goods)
	ListView lv_googs;
	@ViewInject(R.id.shopping_submit)
	TextView tv_Submit;
	@ViewInject(R.id.shopping_cart_remove)
	TextView iv_remove;
    @ViewInject(R.id.shopping_cart_sum_ll)
	LinearLayout ll_sumMoney;
	@ViewInject(R.id.shopping_cart_sum)
	TextView tv_sumMoney;
	ShoppingCartDescribe shoppingCartDescribe;
	@ViewInject(R.id.empty_shopping_cart_data)
	LinearLayout ll_emptyData;
	@ViewInject(R.id.have_shopping_cart_data)
	RelativeLayout rl_haveData;

	/**
	 * Tracks the select-all icon; calculationPrice turns it off when any item is unticked and on
	 * when every item becomes ticked.
	 */
	private boolean is_selectAll = false;// 是否全选
	/**
	 * Set by editClick, but submitClick reads the button label rather than this flag to pick its
	 * mode.
	 */
	private boolean is_edit = true;// true为完成状态
	/**
	 * Keyed by class code, so cart entries that share a code share one tick; each key is seeded
	 * false whenever the list is loaded.
	 */
	private Map<String, Boolean> isSelectMap = new HashMap<String, Boolean>();// 每个条目的选择状态
	ShoppingCartAdapter shoppingCartAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.shopping_cart);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Without network, reuses the last cart fetched into WoXueApplication and resets every tick to
	 * false; with network, starts an asynchronous fetch.
	 */
	private void initData() {
		if (!NetWorkUtil.checkNetworkState(this)) {
			if (WoXueApplication.shoppingCartList != null && WoXueApplication.shoppingCartList.getList() != null) {
				for (int i = 0; i < WoXueApplication.shoppingCartList.getList()
						.size(); i++) {
					isSelectMap.put(WoXueApplication.shoppingCartList.getList()
							.get(i).getClassCode(), false);
				}
				if (WoXueApplication.shoppingCartList.getList().size() == 0) {
					iv_selectAll.setImageResource(R.drawable.check_icon_false);
				}
			} else {
				// 无网络且没有缓存的购物车列表：显示空购物车
				ll_emptyData.setVisibility(View.VISIBLE);
				rl_haveData.setVisibility(View.GONE);
				tv_comfirm.setVisibility(View.GONE);
				return;
			}
		} else {
			// The request returns at once, so the lines below show the cart layout first. The
			// callbacks later switch to the empty layout if the response has no list or the
			// request fails.
			getOrderList();
		}

		ll_emptyData.setVisibility(View.GONE);
		rl_haveData.setVisibility(View.VISIBLE);
		tv_comfirm.setVisibility(View.VISIBLE);
		// Resets to submit mode: the top button offers "edit" and the bottom one submits the
		// order.
		tv_comfirm.setText(R.string.edit);
		iv_remove.setText(R.string.submit_order);
	}

	/**
	 * 获得购物车列表
	 */
	public void getOrderList() {
		String urlString = "http://shop.example//Mobile_API_OrderLog/cartList";
		// The access token comes from shared preferences and falls back to an empty string when
		// none is stored.
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		// The inherited mDialog is replaced by a fresh loading dialog, which both callbacks
		// dismiss.
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this,
				getResources().getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						LogUtil.d("HTTP", "getClasses=" + response);
						// The parsed cart overwrites the application-wide list, so the offline
						// path in initData reuses it later.
						WoXueApplication.shoppingCartList = JsonUtil
								.fromJson(response, ShoppingCartList.class);

						if (WoXueApplication.shoppingCartList.getList() != null) {
							initView();
						} else {
							ll_emptyData.setVisibility(View.VISIBLE);
							rl_haveData.setVisibility(View.GONE);
							tv_comfirm.setVisibility(View.GONE);
						}
						LogUtil.d("HTTP", "getClasses="
								+ WoXueApplication.shoppingCartList
										.toString());

						mDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String message) {
						LogUtil.d("HTTP", "getClasses=" + e + " : " + message);
						// 没有取得购物车列表：显示空购物车
						ll_emptyData.setVisibility(View.VISIBLE);
						rl_haveData.setVisibility(View.GONE);
						tv_comfirm.setVisibility(View.GONE);
						mDialog.dismiss();
					}
				});
	}

	/**
	 * Seeds a false tick for every item before the adapter is built, so calculationPrice and
	 * submitClick can look up each class code; the adapter gets handler to report tick changes.
	 */
	private void initView() {
		for (int i = 0; i < WoXueApplication.shoppingCartList.getList().size(); i++) {
			isSelectMap.put(WoXueApplication.shoppingCartList.getList().get(i)
					.getClassCode(), false);
		}
		shoppingCartAdapter = new ShoppingCartAdapter(this,
				WoXueApplication.shoppingCartList.getList(), handler);
		lv_googs.setAdapter(shoppingCartAdapter);
	}

	@OnClick(R.id.shopping_cart_comfirm)
	public void editClick(View v) {
		// If the label still reads "edit", this switches to delete mode: confirm label, delete
		// text, total hidden. Otherwise it goes back to submit mode with the total shown.
		String edit = getString(R.string.edit);
		Log.d("shopping_cart_comfirm", "shopping_cart_comfirm");
		if (tv_comfirm.getText().toString().equals(edit)) {
			tv_comfirm.setText(R.string.confirm);
			iv_remove.setText(R.string.delete_o);
			is_edit = false;
			ll_sumMoney.setVisibility(View.GONE);
		} else {
			tv_comfirm.setText(R.string.edit);
			is_edit = true;
			iv_remove.setText(R.string.submit_order);
			ll_sumMoney.setVisibility(View.VISIBLE);

		}
	}

	@OnClick(R.id.shopping_submit)
	public void submitClick(View v) {
		// Both branches build a JSON array by hand from the ticked items in list order. They add a
		// comma after each element and then drop the last character.
		String edit = getString(R.string.edit);
		StringBuffer stringBuffer = new StringBuffer();
		if (tv_comfirm.getText().toString().equals(edit)) {
			int count = 0;
			stringBuffer.append("[");
			for (int i = 0; i < WoXueApplication.shoppingCartList.getList()
					.size(); i++) {
				if (isSelectMap.get(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode())) {
					count++;
					stringBuffer.append("\"");
					stringBuffer
							.append(WoXueApplication.shoppingCartList.getList()
									.get(i).getClassCode());
					stringBuffer.append("\"");
					stringBuffer.append(",");
				}
			}
			// With ticked codes A1 and B2, this turns ["A1","B2", into ["A1","B2"]. With nothing
			// ticked it removes the opening bracket instead, but count is zero, so the string is
			// never used.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			stringBuffer.append("]");
			if (count == 0) {
				alert(getString(R.string.shopping_cart_empty));
			} else {
				// Handed to ConfirmOrderActivity through sendBundle under the key classCodeList.
				sendBundle.putString("classCodeList", stringBuffer.toString());
				pullInActivity(ConfirmOrderActivity.class);
			}

		} else {
			// Delete mode: each ticked item becomes an object whose schoolId and classCode fields
			// are both filled from getClassCode, the first unquoted, e.g.
			// [{"schoolId":A1,"classCode":"A1"}].
			int count = 0;
			stringBuffer.append("[");
			for (int i = 0; i < WoXueApplication.shoppingCartList.getList()
					.size(); i++) {
				if (isSelectMap.get(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode())) {
					count++;
					stringBuffer.append("{");
					stringBuffer.append("\"schoolId\"");
					stringBuffer.append(":");
					stringBuffer
							.append(WoXueApplication.shoppingCartList.getList()
									.get(i).getClassCode());
					stringBuffer.append(",");
					stringBuffer.append("\"classCode\"");
					stringBuffer.append(":");
					stringBuffer.append("\"");
					stringBuffer
							.append(WoXueApplication.shoppingCartList.getList()
									.get(i).getClassCode());
					stringBuffer.append("\"");

					stringBuffer.append("}");
					stringBuffer.append(",");
				}
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			stringBuffer.append("]");
			if (count == 0) {
				alert(getString(R.string.shopping_cart_empty));
			} else {
				// Nothing is deleted until the user confirms in the action sheet.
				showDeleteMenu(stringBuffer.toString());
			}

		}
	}

	@OnClick(R.id.shopping_cart_select_all_ll)
	public void checkIconClick(View v) {
		// Sets every tick in both the adapter and isSelectMap together, so the rows and the total
		// stay in step.
		if (!is_selectAll) {
			iv_selectAll.setImageResource(R.drawable.check_icon_true);
			is_selectAll = true;
			if (shoppingCartAdapter != null) {
				shoppingCartAdapter.setSelectAll(true);
			}
			for (int i = 0; i < WoXueApplication.shoppingCartList.getList()
					.size(); i++) {
				isSelectMap.remove(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode());
				isSelectMap.put(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode(), true);
			}
		} else {
			iv_selectAll.setImageResource(R.drawable.check_icon_false);
			is_selectAll = false;
			if (shoppingCartAdapter != null) {
				shoppingCartAdapter.setSelectAll(false);
			}
			for (int i = 0; i < WoXueApplication.shoppingCartList.getList()
					.size(); i++) {
				isSelectMap.remove(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode());
				isSelectMap.put(WoXueApplication.shoppingCartList.getList()
						.get(i).getClassCode(), false);
			}
		}
		calculationPrice();
	}

	/**
	 * Adds up getFee, parsed as an integer, for ticked items and counts the unticked ones. E.g.
	 * fees "100" and "250" with only the first ticked give sum 100 and count 1, so the select-all
	 * icon goes off and the total reads ￥100. A fee that is not a whole number makes
	 * Integer.valueOf throw.
	 */
	private void calculationPrice() {
		// 只要有一个没选中就将全选按钮置为未选中状态，全部选中时置为全选状态
		int sum = 0;
		int count = 0;
		for (int i = 0; i < WoXueApplication.shoppingCartList.getList().size(); i++) {
			if (isSelectMap.get(WoXueApplication.shoppingCartList.getList()
					.get(i).getClassCode())) {
				sum = sum
						+ Integer
								.valueOf(WoXueApplication.shoppingCartList
										.getList().get(i).getFee())
								.intValue();
			} else {
				count++;
			}
		}
		// The icon is first set from the current flag, then corrected by count, so it ends checked
		// only when no item is unticked.
		if (is_selectAll) {
			iv_selectAll.setImageResource(R.drawable.check_icon_true);
			if (count != 0) {
				iv_selectAll.setImageResource(R.drawable.check_icon_false);
				is_selectAll = false;
			}
		} else {
			iv_selectAll.setImageResource(R.drawable.check_icon_false);
			if (count == 0) {
				iv_selectAll.setImageResource(R.drawable.check_icon_true);
				is_selectAll = true;

			}
		}

		tv_sumMoney.setText("￥" + sum);
	}

	/**
	 * The adapter posts what 0 to tick or 1 to untick, with the class code in obj; other what
	 * values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 设为选中状态
				isSelectMap.remove(msg.obj.toString());
				isSelectMap.put(msg.obj.toString(), true);
				calculationPrice();
				break;
			case 1:// 未选中状态
				isSelectMap.remove(msg.obj.toString());
				isSelectMap.put(msg.obj.toString(), false);
				calculationPrice();
				break;
			}
		};
	};

	/**
	 * The grey first item is only a reminder and does nothing when tapped. Only the red confirm
	 * item starts the delete request with the prebuilt JSON array.
	 */
	private void showDeleteMenu(final String classCodes) {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.delete_remind),
						ActionSheetDialog.SheetItemColor.Gray,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
							}
						})
				.addSheetItem(getString(R.string.confirm),
						ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deleteShoppingCart(classCodes);
							}
						}).show();
	}

	/**
	 * 删除购物车数据
	 */
	private void deleteShoppingCart(String classCodes) {
		String urlString = "http://shop.example//Mobile_API_OrderLog/delCart";
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		// The JSON array built by submitClick is sent in the class parameter.
		params.addBodyParameter("class", classCodes);
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this,
				getResources().getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						mDialog.dismiss();
						LogUtil.d("HTTP", "getClasses=ddd" + response);
						// Reloading through initData rebuilds the cart view, clears every tick and
						// returns the buttons to submit mode.
						initData();
					}

					@Override
					public void onFailure(HttpException e, String message) {
						// On failure, the cart and the ticks stay as they were.
						LogUtil.d("HTTP", "getClasses=" + e + " : " + message);
						mDialog.dismiss();
					}
				});
	}

	/*
	 * 选择提交报名订单提示报名记录
	 */
	private void showCheckEnroll(ArrayList<String> items) {
		// Shows the given strings in a list inside a custom dialog; either button dismisses it and
		// recomputes the total.
		NoScrollListView lv_enroll = new NoScrollListView(this);
		CheckEnrollAdapter checkEnrollAdapter = new CheckEnrollAdapter(this,
				items);
		lv_enroll.setAdapter(checkEnrollAdapter);

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle("提示")
				.setContentView(lv_enroll)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								calculationPrice();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								calculationPrice();
							}
						}).create().show();
	}
}
