/*
 * Shows a chat-style list of the user's feedback messages and lets the user post new ones.
 * onResume loads the first page while no adapter exists, and the scroll listener fetches the next
 * page whenever the top row is showing, so older pages are stacked above what is already shown.
 * getFeedbackList parses each page and hands it to initView, which builds the adapter once and
 * afterwards merges every later page into the shared dataList. The flags hasRequest and
 * hasMoreData are shared by the listener and the fetch code: they keep requests from overlapping
 * and stop paging after an empty page. submitFeedBack posts the typed text and, on success,
 * appends it locally at the bottom without reloading the list.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.adapter.FeedbackAdapter;
import cn.drasato.woxue.student.bean.FeedbackInfo;
import cn.drasato.woxue.student.bean.FeedbackItem;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_feedback_b)
public class FeedbackActivity extends BaseActivity {
    // 反馈包裹内容内容
    private FeedbackInfo feedbackInfo;
    @ViewInject(R.id.feedback_list)
    private ListView lv_feedback;
    private FeedbackAdapter feedbackAdapter;
    /**
     * The same list object the adapter shows: it starts as the first page's own data list, later
     * pages are inserted at index 0, and submitted items are appended at the end.
     */
    private List<FeedbackItem> dataList;
    @ViewInject(R.id.edit_feedback)
    private EditText edit_feedback;
    private String userId;
    /**
     * Holds the text captured at submit time, because the success callback clears the input box
     * before it builds the local item from this value.
     */
    private String content;

    /**
     * pageIndex starts at 0, so onResume asks for page 0. Every scroll-triggered fetch increments
     * it first, so later requests ask for pages 1, 2 and so on in order.
     */
    private int pageIndex = 0, pageSize = 10;// 默认的分页参数
    private int mVisibleItemCount, mVisibleLastIndex = 0;// mVisibleItemCount
    // ..表示滑动时显示的总列表项,mVisibleLastIndex表示列表视窗中可见列表项的最后索引位置
    private int index = 1;
    /**
     * hasRequest is true while a list request is in flight. hasMoreData turns false once a page
     * comes back empty, which stops scroll paging for good.
     */
    private boolean hasRequest = false, hasMoreData = true;
    private final String mPageName = "FeedBackActivity";
    /**
     * Counts the loads that moved the list's selection. Only the first three do; later loads leave
     * the scroll position alone.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initCommonTitle(true, R.string.feedback);
        onclick(findViewById(R.id.btn_submit));
        // Resets the application-wide unread-feedback counter to zero as soon as this screen is
        // created.
        WoXueApplication.unReadFeedback = 0;
        // Empty string when no user id is stored. The adapter and the locally appended items both
        // carry this value.
        userId = SharedPreferencesUtils.getPrefString(FeedbackActivity.this,
                "USERID", "");

        lv_feedback.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = feedbackAdapter.getCount() - 1; //数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1;

                // Compares the last visible position with the adapter's item count. The branch
                // only writes a log line and loads nothing.
                if (scrollState == SCROLL_STATE_IDLE
                        && mVisibleLastIndex == lastIndex) {
                    //如果是自动加载,可以在这里放置异步加载数据的代码
                    Log.i("LOADMORE", "loading...");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mVisibleItemCount = visibleItemCount;

                // Example: a first visible position of 3 with 6 rows showing gives a last visible
                // index of 8.
                mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                // Paging runs toward older messages, so reaching the top row starts a fetch. The
                // flag is set before the call so that the burst of further onScroll callbacks
                // cannot fire duplicate requests; the response or the failure clears it again.
                if (firstVisibleItem == 0 && !hasRequest && hasMoreData) {
                    hasRequest = true;
                    pageIndex++;
                    getFeedbackList(pageIndex, pageSize);
                }
            }
        });

        edit_feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Any draft text is erased each time the box gains focus.
                    edit_feedback.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Input made only of whitespace counts as empty: the user gets an alert, and no
                // dialog or request starts.
                if (edit_feedback.getText().toString().trim().length() == 0) {
                    alert(getResources().getString(R.string.me_feedback_alter));
                    return;
                }
                mDialog.show(LoadingDialog.LoadingType.LOADING, getResources()
                        .getString(R.string.loading));
                /**
                 * 提交反回标记
                 */
                submitFeedBack();
                break;
            case R.id.commom_left_btn:
                finish();
                break;
        }

    }

    private void initData() {

    }

    /**
     * 初始化数据显示
     */
    private void initView() {
        // On the first response the adapter is built over the page's own list, so dataList and
        // feedbackInfo's data are the same object until the next response replaces feedbackInfo.
        if (feedbackAdapter == null) {
            dataList = feedbackInfo.getData();

            feedbackAdapter = new FeedbackAdapter(FeedbackActivity.this,
                    dataList, userId);
            lv_feedback.setAdapter(feedbackAdapter);
        } else {
            // An empty page means there are no older messages. A single placeholder item with
            // sender id "0" is inserted unless the top row already shows that placeholder text,
            // and paging is switched off.
            if (feedbackInfo.getData().size() == 0) {
                feedbackInfo.getData().clear();
                if (dataList.size() != 0) {
                    if (!dataList.get(0).getContent().equals(getString(R.string.feedback_item)))
                        feedbackInfo.getData().add(new FeedbackItem("0", getString(R.string.feedback_item), "2015-07-20 12:12:12"));
                } else {
                    feedbackInfo.getData().add(new FeedbackItem("0", getString(R.string.feedback_item), "2015-07-20 12:12:12"));
                }
                hasMoreData = false;
            }
            // The older page goes above the current rows. For example, 10 rows shown plus 10
            // received gives 20 rows, with the new ones at positions 0 to 9.
            dataList.addAll(0, feedbackInfo.getData());
            feedbackAdapter.setDataList(dataList);

        }

        // Selects the second-to-last row, for example position 18 out of 20 rows.
        if (count < 3) {
            lv_feedback.setSelection(dataList.size() - 2);
            count++;
        }


    }

    /**
     * 提交反馈信息
     */
    public void submitFeedBack() {
        String urlString = "http://api.example//Mobile_API_1_Suggest/send";
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", SharedPreferencesUtils
                .getPrefString(FeedbackActivity.this, "ACCESSTOKEN", ""));
        content = edit_feedback.getText().toString().trim();
        params.addBodyParameter("content", content);
        params.addBodyParameter("userType", "2");
        HttpUtils http = new HttpUtils();
        http.HttpRequestByPost(FeedbackActivity.this, getResources().getString(R.string.me_feedback_loging), urlString, params, new IRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.d("FeedbackAdapter", "response : " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("Status");
                    // Only a Status of "1" counts as success, and any other value shows the
                    // failure alert. A body without Status throws inside the try, so no alert
                    // appears, but the dialog is still dismissed below.
                    if ("1".equals(status)) {
                        alert(getResources().getString(R.string.me_feedback_success));
                        edit_feedback.setText("");
                        Date currentTime = new Date();
                        // The local item is stamped with the device's current time, in the same
                        // pattern the list uses, instead of a server value.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateString = formatter.format(currentTime);
                        dataList.add(new FeedbackItem(userId, content, dateString));
                        feedbackAdapter.setDataList(dataList);
                        // Moves the list next to the bottom so the newly appended message comes
                        // into view.
                        lv_feedback.setSelection(dataList.size() - 2);
                    } else {
                        alert(getResources().getString(R.string.me_feedback_failed));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    alert(getResources().getString(R.string.me_feedback_failed));
                }
            }

        });

    }

    /**
     * 获取反馈信息
     *
     * @param page
     */
    private void getFeedbackList(int page, int pageSize) {
        // The flag is set here as well because the onResume path does not go through the scroll
        // listener and must also block overlapping requests.
        hasRequest = true;
        String accessToken = SharedPreferencesUtils.getPrefString(this, "ACCESSTOKEN", "");
        // The current milliseconds are appended as dd, which makes every request URL distinct.
        String urlString = "http://api.example//Mobile_API_1_Suggest/list?accessToken=" + accessToken + "&pageNo=" + page + "&pageSize=" + pageSize + "&dd=" + System.currentTimeMillis();
        // the access token is kept out of the log
        Log.d("onSuccess", "pageNo : " + page + ", pageSize : " + pageSize);
        // Each fetch creates a fresh dialog in mDialog, so the callbacks below dismiss the dialog
        // shown for this request.
        mDialog = new LoadingDialog(this);
        mDialog.show(LoadingDialog.LoadingType.LOADING, getResources()
                .getString(R.string.loading));
        HttpUtils http = new HttpUtils();
        http.HttpRequestByGet(this, getResources().getString(R.string.loading), urlString, new IRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.d("onSuccess", "onSuccessonSuccess : " + response);
                hasRequest = false;
                feedbackInfo = null;
                feedbackInfo = JsonUtil.fromJson(response,
                        FeedbackInfo.class);
                // A response that fails to parse leaves the list unchanged. The flag is already
                // cleared at that point, so a later scroll can send a new request.
                if (feedbackInfo != null) {
                    initView();

                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hasRequest = false;
                mDialog.dismiss();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only until the first page has built the adapter, so coming back to this screen does
        // not reload the list.
        if (!hasRequest && feedbackAdapter == null) {
            getFeedbackList(pageIndex, pageSize);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
