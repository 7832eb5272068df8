/*
 * Shows the student's helper messages in a pull-to-refresh list, loading them from a message
 * endpoint with the stored access token. Two id cursors track the oldest and newest message
 * already held: a pull-up or the first load asks for messages before the oldest one, and a
 * pull-down asks for messages after the newest one. Each response is merged into the shared
 * dataList, which is then pushed to the adapter. The list's height is then fixed to the summed
 * height of its rows.
 */
package cn.drasato.woxue.student.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.WoXueHelperAdapter;
import cn.drasato.woxue.student.bean.MessageItemEntity;
import cn.drasato.woxue.student.bean.MessageItemEntity.CallBackInterface;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.LoadingDialog.LoadingType;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_woxuehelper)
public class WoXueHelperActivity extends
		BaseActivity {
	/**
	 * Filled by ViewUtils.inject in onCreate and null before that, so injection has to run before
	 * initData touches it.
	 */
	@ViewInject(R.id.woxuehelper_list)
	private PullToRefreshListView helperList;
	private WoXueHelperAdapter adapter;
	private List<MessageItemEntity> dataList;
	/**
	 * Paging cursors: lastId marks the oldest message held (sent when after is 0) and firstId the
	 * newest (sent when after is 1). Both start empty, so the first request sends an empty
	 * messageId.
	 */
	private String lastId = "";
	private String firstId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initData, which dereferences helperList straight away.
		ViewUtils.inject(WoXueHelperActivity.this);
		initCommonTitle( true, R.string.woxue_helper);
		initData();
	}

	private void initData() {
		dataList = new ArrayList<MessageItemEntity>();
		adapter = new WoXueHelperAdapter(WoXueHelperActivity.this, dataList);
		helperList.setAdapter(adapter);
		helperList.setEmptyView(findViewById(R.id.ll_no_rank));
		// BOTH turns on pull-down (newer messages, after=1) and pull-up (older messages, after=0).
		helperList.setMode(Mode.BOTH);
		helperList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMessage(1);
				// Closes the refresh indicator one second later, independently of when the request
				// itself finishes.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMessage(0);// 默认要传0
				new FinishRefresh().execute();
			}
		});

		getMessage(0);
	}

	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			helperList.onRefreshComplete();
		}
	}

	/**
	 * 获取Message
	 * @param after   //(0:before ; 1:after)
	 */
	private void getMessage(final int after) {
		String accessToken = SharedPreferencesUtils.getPrefString(
				WoXueHelperActivity.this, "ACCESSTOKEN", "");
		// 请求服务器
		RequestParams params = new RequestParams();
		params.addBodyParameter("accessToken", accessToken);
		// Picks the cursor for the direction. For example, after=0 sends lastId to fetch older
		// messages and after=1 sends firstId to fetch newer ones.
		params.addBodyParameter("messageId",after == 0 ? lastId:firstId);
		params.addBodyParameter("after",Integer.toString(after));
		params.addBodyParameter("sendUserId", "0");
		params.addBodyParameter("limit", "10000");
		// A new loading dialog is made for every request and dismissed in both callbacks.
		mDialog = new LoadingDialog(this);
		mDialog.show(LoadingType.LOADING, getResources().getString(R.string.loading));
		HttpUtils http = new HttpUtils();
		http.HttpRequestByPost(
						this,
						getResources().getString(R.string.loading),
						"http://woxue.drasato.cn/Mobile_API_1_Message/receive",
						params, new IRequestCallBack() {

							@Override
							public void onSuccess(String response) {
								LogUtil.d("HTTP", "getMessage=" + response);
								List<MessageItemEntity> messages = MessageItemEntity.getListFromJSON(response,
										new CallBackInterface() {
											// getListFromJSON reports ids through this callback.
											// When paging older, or while lastId is still empty,
											// lastId takes each id given. firstId is set only
											// while it is empty, so the first id seen becomes the
											// newest cursor.
											@Override
											public void setLastId(String id) {
												//保存数组的第一个id和最后一个id
												if(after==0 || lastId.equals(""))
												lastId = id;
												if(firstId.equals(""))
												firstId = id;
											}

											@Override
											public void callBack() {
											}
										}, WoXueHelperActivity.this);
								
								//新数据的第一条最新，下次从它之后取
								if(after==1 && messages.size()>0)
									firstId = messages.get(0).getMessageId();
								//before,add
								if(after==0)
								for (int i = 0; i < messages.size(); i++) {
									dataList.add(messages.get(i));
								}
								else if(after==1) {//新数据放在最前面
									// Prepends the new batch by appending the old items after it.
									// For example, held [C,D] plus new [A,B] gives [A,B,C,D].
									// dataList then points to a new list, so adapter.setData below
									// is required for the adapter to see it.
									for (int i = 0; i < dataList.size(); i++) {
										messages.add(dataList.get(i));
									}
									dataList = messages;
								}
								// Every held item has its display date recomputed on each load,
								// not only the new ones.
								for (int i = 0; i < dataList.size(); i++) {
									String dateFormat = MessageItemEntity
											.getDateFormat(dataList.get(i)
													.getAddDate());
									dataList.get(i).setDateFormat(dateFormat);
								}

								adapter.setData(dataList);
								adapter.notifyDataSetChanged();
								// Row heights change with the data, so the list height is
								// recalculated after every update.
								suitHeight();
								if (mDialog!=null) {
									mDialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (mDialog!=null) {
									mDialog.dismiss();
								}
							}
						});
	}

	/**
	 * <p>
	 * Function: 根据listview中item的多少动态调整其高度
	 * </p>
	 */
	private void suitHeight() {
		// 什么时候修改高度？
		// 选项界面的listview，数据改变后。
		if (adapter != null) {
			// Each row is built and measured with measure(0,0) (unspecified size), and the heights
			// are summed. One pixel per divider is added between rows. For example, 3 rows of 40
			// px give 120 + 2 = 122.
			int totalHeight = 0;
			int cnt = adapter.getCount();
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, helperList);
				// measureWidth很奇怪，他是listview里面item的宽度，一个定值不便获取。

				// 下面这行代码可以获取item的高度
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// The cast below needs the list's parent to supply MarginLayoutParams, or it throws
			// ClassCastException.
			LayoutParams params = helperList.getLayoutParams();
			// 加上分割线的高度1
			params.height = totalHeight + (cnt - 1) * 1;
			// 将item间距加上了,但是分割线的margin和padding并未加上
			((MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			// 此处设置了总高度之后作为重改
			helperList.setLayoutParams(params);
		}
	}

}
