/*
 * Shows the signed-in student's lessons for the coming year in a pull-to-refresh, pinned-header
 * expandable list. onCreate injects the views and calls initData, which starts the first load
 * through firstGetData. getClassData posts the request and handles the reply in one of three modes
 * (first load, pull-down refresh, load more), all feeding the shared classBeans list. initView,
 * reached only after a successful first load, builds the adapter and wires the refresh, load-more,
 * pinned-header and back-to-top listeners. getCount sums lessons across groups, and a batch of
 * exactly 30 lessons has its last group dropped before it is merged.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MyScheduleAdapter;
import cn.drasato.woxue.student.bean.MyScheduleInfo;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.util.JsonUtil;
import cn.drasato.woxue.student.util.NetWorkUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.stickloadrefresh.HandyListView;
import cn.drasato.woxue.student.view.stickloadrefresh.MoMoRefreshExpandableList;
import cn.drasato.woxue.student.view.stickloadrefresh.MoMoRefreshListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * 我的课程表
 */
@ContentView(R.layout.activity_my_schedule)
public class MyScheduleActivity extends BaseActivity implements View.OnClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	@ViewInject(R.id.nearby_group_layout_cover)
	private LinearLayout mLayoutCover;
	@ViewInject(R.id.list_my_schedule)
	private MoMoRefreshExpandableList listview_class;
	/**
	 * Backing list for the adapter; the first load appends to it, refresh clears and refills it,
	 * and load-more appends to it.
	 */
	private ArrayList<MyScheduleInfo> classBeans = new ArrayList<MyScheduleInfo>();
	private MyScheduleAdapter adapter;
	/**
	 * Passed to the adapter at construction and otherwise untouched here.
	 */
	private HashSet set = new HashSet();
	/**
	 * Not read anywhere in this class.
	 */
	private final String mPageName = "ClassFragment";
	@ViewInject(R.id.btn_top)
	private Button btn_top;
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.commom_left_btn)
	private ImageButton ib_back;
	/**
	 * 是否进入过
	 */
	private boolean isFirst = false;
	/**
	 * 判断是否有大二的课程
	 */
	private boolean isSecondYear = true;
	/**
	 * 加载失败提醒
	 */
	@ViewInject(R.id.ll_loading_error)
	private LinearLayout llLoadingError;

	/**
	 * 来到顶部按钮动画
	 */
	private Animation btn_it_in;
	/**
	 * 去到顶部按钮动画
	 */
	private Animation btn_it_out;
	/**
	 * 悬浮按钮的显示和隐藏，默认隐藏
	 */
	private boolean isHide = false;
	/**
	 * Created only on the first pass through initData, so firstGetData (and the error-layout retry
	 * that calls it) relies on that having run.
	 */
	private LoadingDialog mLoadingDialog;

	@ViewInject(R.id.tv_no_data)
	private TextView tvNodata;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData, because the injected views are dereferenced there.
		ViewUtils.inject(this);
		initCommonTitle(true, R.string.my_schedule);
		MobclickAgent.onEvent(this, "wodekebiao");
		initData();
	}

	/**
	 * 初始化数据和点击事件
	 */
	private void initData() {

		// Tapping the error layout retries the first load.
		llLoadingError.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				firstGetData();
			}
		});
		// Guards against creating a second dialog and issuing a second initial load.
		if (!isFirst) {
			mLoadingDialog = new LoadingDialog(this);
			isFirst = true;
			firstGetData();
		}

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				finish();
			}
		});
	}

	/***
	 * 首次加载数据
	 */
	private void firstGetData() {
		// When offline, no request is made and only a toast is shown, so the error layout keeps
		// whatever visibility it had.
		if (NetWorkUtil.checkNetworkState(this)) {
			mLoadingDialog
					.show(LoadingDialog.LoadingType.LOADING, R.string.progressing);

			getClassData(1, 0, 30);

		} else {
			Toast.makeText(this, getResources().getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param from
	 *             1为第一次加载，2为下拉刷新，3是加载更多
	 */
	private void getClassData(final int from, int offset, int size) {
		// Mode 1 is the initial load, 2 a pull-down refresh and 3 load-more. Only mode 3 sends the
		// caller's offset; the other modes always restart at offset 0.
		String urlString = "http://mdm.example//1/student/lessons/";
		String accessToken = SharedPreferencesUtils.getPrefString(this,
				"ACCESSTOKEN", "");
		String userId = SharedPreferencesUtils
				.getPrefString(this, "USERID", "");
		String fromDay;
		String toDay;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DAY_OF_MONTH);
		String fromMonth = "";
		// Month and day are zero-padded to two digits, so month 3 becomes "03" while day 12 stays
		// "12". The window runs from today to the same month and day one year later.
		if (month < 10) {
			fromMonth = "0" + month;
		} else {
			fromMonth = month + "";
		}
		String fromDate = "";
		if (date < 10) {
			fromDate = "0" + date;
		} else {
			fromDate = date + "";
		}
		fromDay = year + "-" + fromMonth + "-" + fromDate;
		toDay = (year + 1) + "-" + fromMonth + "-" + fromDate;
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		params.addBodyParameter("appId", "YOUR_APP_ID");
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("fromDay", fromDay);
		params.addBodyParameter("toDay", toDay);
		if (3 == from) {
			params.addBodyParameter("offset", offset + "");
			params.addBodyParameter("size", size + "");
		} else {
			params.addBodyParameter("offset", "0");
			params.addBodyParameter("size", size + "");
		}

		// This second dialog is dismissed at the start of both callbacks, independently of
		// mLoadingDialog.
		mDialog = new LoadingDialog(MyScheduleActivity.this);
		mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(
				R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(this,
				getResources().getString(R.string.loading), urlString, params,
				new IRequestCallBack() {

					@Override
					public void onSuccess(String response) {
						mDialog.dismiss();
						try {
							llLoadingError.setVisibility(View.GONE);
							if (1 == from) {
								ArrayList<MyScheduleInfo> classBeans = JsonUtil
										.fromJson(
												response,
												new TypeToken<ArrayList<MyScheduleInfo>>() {
												}.getType());
								isSecondYear = true;
								if (null != classBeans) {
									// A full page is detected by the lesson total (getCount)
									// rather than by the group count. When it is exactly 30, the
									// final group is removed from the batch before merging.
									if (classBeans.size() > 0 && getCount(classBeans) == 30) {
										classBeans
												.remove(classBeans.size() - 1);
									} else if (0 == classBeans.size()){
										listview_class.setVisibility(View.GONE);
										tvNodata.setVisibility(View.VISIBLE);
									}

									MyScheduleActivity.this.classBeans
											.addAll(classBeans);
									initView(MyScheduleActivity.this.classBeans);
								} else {
									listview_class.setVisibility(View.GONE);
									tvNodata.setVisibility(View.VISIBLE);
								}

							} else if (2 == from) {
								listview_class.onRefreshComplete();
								ArrayList<MyScheduleInfo> classBeans = JsonUtil
										.fromJson(
												response,
												new TypeToken<ArrayList<MyScheduleInfo>>() {
												}.getType());
								isSecondYear = true;
								// A refresh that returns no lessons leaves the current list and
								// adapter untouched.
								if (null != classBeans && getCount(classBeans) != 0) {
									if (classBeans.size() > 0  && getCount(classBeans) == 30) {
										classBeans
												.remove(classBeans.size() - 1);
									}
									MyScheduleActivity.this.classBeans.clear();
									MyScheduleActivity.this.classBeans
											.addAll(classBeans);
									adapter.notifyDataSetChanged();
									// Clearing the bottom flag after a refresh allows load-more to
									// fire again.
									listview_class.mIsLoadBottom = false;
								}
							} else if (3 == from) {
								ArrayList<MyScheduleInfo> classBeans = JsonUtil
										.fromJson(
												response,
												new TypeToken<ArrayList<MyScheduleInfo>>() {
												}.getType());

								// Fewer than 30 lessons means the server has no more, so the
								// footer is removed and further bottom loads are blocked.
								if (getCount(classBeans) < 30) {
									listview_class.remvoeFooterView();
									listview_class.mIsLoadBottom = true;
								} else {
									listview_class.mIsLoadBottom = false;
								}

								if (null != classBeans) {
									if (classBeans.size() > 0 && getCount(classBeans) == 30) {
										classBeans
												.remove(classBeans.size() - 1);
									}

									MyScheduleActivity.this.classBeans
											.addAll(classBeans);
									adapter.notifyDataSetChanged();

								}
							}
						} catch (Exception e) {
							if (2 == from) {
								listview_class.onRefreshComplete();
							}
						}
						// Reached in every mode, including after a caught exception, so the
						// first-load dialog is always dismissed on success.
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						mDialog.dismiss();
						llLoadingError.setVisibility(View.VISIBLE);
						if (null != mLoadingDialog) {
							mLoadingDialog.dismiss();
						}
						if (2 == from) {
							listview_class.onRefreshComplete();
						}

					}
				});

	}

	/**
	 * 获取时间
	 */
	private String getData() {
		DateFormat df = new SimpleDateFormat("yyyyMMdd",  Locale.US);
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Called once, after the first successful load. It binds the adapter to the activity's list
	 * and installs the list callbacks and the animations used by the back-to-top button.
	 */
	private void initView(ArrayList<MyScheduleInfo> classBeans) {
		adapter = new MyScheduleAdapter(MyScheduleActivity.this, classBeans,
				isSecondYear, set);
		listview_class.setAdapter(adapter);
		listview_class.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.include_class_header, listview_class, false));
		mLayoutCover.setOnClickListener(this);

		listview_class.setOnRefreshListener(this);
		listview_class.setOnCancelListener(this);
		btn_top.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				listview_class.setSelection(0);
			}
		});
		// 加载更多
		HandyListView.OnRefreshBottomListener onRefreshBottomListener = new HandyListView.OnRefreshBottomListener() {

			@Override
            public void onRefreshBottom() {
				// The offset is whatever the adapter currently reports as its count. The footer is
				// removed right away so that a second bottom event is not raised while this
				// request is pending.
				getClassData(3, adapter.getCount(), 30);
				listview_class.remvoeFooterView();

			}
		};
		listview_class.onRefreshBottomListener = onRefreshBottomListener;
		HandyListView.OnScrollTopListener onScrollTopListener = new HandyListView.OnScrollTopListener() {

			@Override
            public void onScrollTop() {
				// Reaching the top shows the floating button and hiding scroll removes it. isHide
				// is cleared in both cases, so the animations play only while it is true.
				setInAnimation();
				isHide = false;
			}

			@Override
            public void onScrollHide() {
				isHide = false;
				setOutAnimation();
			}
		};
		listview_class.onScrollTopListener = onScrollTopListener;
		initAnimation();
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		btn_it_in = AnimationUtils.loadAnimation(this, R.anim.top_in);
		btn_it_out = AnimationUtils.loadAnimation(this, R.anim.top_out);

	}

	/**
	 * 来到顶部按钮动画
	 */
	protected void setInAnimation() {
		// The animation is optional, but visibility is always set, so the button still appears
		// without it.
		if (isHide) {
			btn_top.startAnimation(btn_it_in);
		}

		btn_top.setVisibility(View.VISIBLE);

	}

	/**
	 * 去顶部按钮动画
	 */
	private void setOutAnimation() {
		if (isHide) {
			btn_top.startAnimation(btn_it_out);
		}
		btn_top.setVisibility(View.GONE);

	}

	@Override
	public void onCancel() {
		listview_class.onRefreshComplete();

	}

	@Override
	public void onRefresh() {
		// The request is issued before the network check. When offline, the toast and refresh
		// completion run in addition to the request path.
		getClassData(2, 0, 30);
		if (!NetWorkUtil.checkNetworkState(this)) {
			Toast.makeText(this, getResources().getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			listview_class.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// When the pinned header is visible, the click targets the first visible item's group;
		// otherwise position 1 is used.
		if (listview_class.ismHeaderViewVisible()) {

			adapter.onPinnedHeaderClick(listview_class.getFirstItemPosition());
		} else {

			adapter.onPinnedHeaderClick(1);

		}
	}

	/**
	 * Totals the lessons across all groups; for example, groups holding 10, 12 and 8 lessons give
	 * 30, which counts as a full page.
	 */
	private int getCount(ArrayList<MyScheduleInfo> classBeans) {
		int counts = 0;
		for (int i = 0; i < classBeans.size(); i++) {

			counts += classBeans.get(i).getLessons().size();
		}

		return counts;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders rows on return to the screen; it is skipped until the first load has created
		// the adapter.
		if(adapter != null)
		adapter.notifyDataSetChanged();
	}

}
