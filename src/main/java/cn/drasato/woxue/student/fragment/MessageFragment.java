/*
 * Shows a scrolling list of messages fetched by POST, either for the whole user (classCode "0") or
 * for one class. Pull-to-refresh adds newer items at the top, and scrolling to the bottom appends
 * the next page. Both paths go through getMessage, which reads the shared state classCode, pageNo,
 * firstTime and nowTime, merges the response into dataList and hands that list to MessageAdapter.
 * Each request callback posts what=1 or what=2 to handler, which then stops the refresh spinner or
 * resets the footer and the loading flag. Without arguments the title opens a class picker popup;
 * with a MyClassItem argument the class is fixed and the back button finishes the host activity.
 */
package cn.drasato.woxue.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.adapter.MessageAdapter;
import cn.drasato.woxue.student.bean.MessageItemEntity;
import cn.drasato.woxue.student.bean.MessageLikeUser;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.http.HttpUtils;
import cn.drasato.woxue.student.http.IRequestCallBack;
import cn.drasato.woxue.student.http.LogUtil;
import cn.drasato.woxue.student.util.NetWorkUtil;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;
import cn.drasato.woxue.student.view.LoadingDialog;
import cn.drasato.woxue.student.view.PopupWindow_Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Handler lint warning is suppressed because handler is an anonymous inner subclass that holds
 * a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    MessageAdapter messageAdapter;

    private PopupWindow_Message popWindow;
    /**
     * Set in onAttach. Used by getMessage, the popup and the adapter, so onCreateView and every
     * request run only after attachment.
     */
    private Activity context;

    private TextView tv_title;

    private ListView lv_message;

    private ImageView ic_nvg_more_btn;

    private ImageView nvg_arrow;

    private ImageButton ib_back;

    private LoadingDialog mDialog;

    /**
     * The list the adapter shows. Refreshes and class switches replace it with a new object
     * instead of clearing it, so each replacement is passed back through messageAdapter.setData.
     */
    private List<MessageItemEntity> dataList;

    private String firstId = "";

    /**
     * Anchor sent as "scores" for page loads. It is set only when the fragment is created or the
     * class changes, so it stays fixed while pageNo walks forward.
     */
    private long firstTime = System.currentTimeMillis();

    /**
     * Anchor sent as "scores" for refreshes. It starts equal to firstTime and moves to the add
     * date of the newest item after each refresh that returns data.
     */
    private long nowTime = firstTime;

    /**
     * 1-based page index for appended loads. It is reset to 1 on a class change.
     */
    private int pageNo = 1;

    /**
     * "0" selects the user-wide message list; any other value selects the class list and adds
     * classCode and schoolId to the request.
     */
    private String classCode = "0";

    private String titleStr = "全部消息";

    private TextView tv_footerView;

    private ProgressBar progressbar;

    /**
     * True while the last list row, the footer included, is on screen.
     */
    private boolean mIsBottom;

    /**
     * Guards against starting a second page load before handler receives what=2 for the current
     * one.
     */
    private boolean mIsLoadingOlder;

    private View noDataView;

    private LinearLayout messageparent;

    public MessageFragment() {
    }

    LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        layoutInflater = LayoutInflater.from(getActivity());

        messageparent = (LinearLayout) view.findViewById(R.id.messageparent);

        lv_message = (ListView) view.findViewById(R.id.message_lv);

        tv_title = (TextView) view.findViewById(R.id.common_text_tv);
        tv_title.setText(titleStr);
        ib_back = (ImageButton) view.findViewById(R.id.commom_left_btn);
        ic_nvg_more_btn = (ImageView) view.findViewById(R.id.ic_nvg_more_btn);
        nvg_arrow = (ImageView) view.findViewById(R.id.nvg_arrow);

        noDataView = view.findViewById(R.id.noDataView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);

        // add footer
        View footerView = layoutInflater.inflate(R.layout.include_pull_to_add_footer, null);
        progressbar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        tv_footerView = (TextView) footerView.findViewById(R.id.text);
        lv_message.addFooterView(footerView);

        // dataList is null only on the first view creation. A recreated view keeps the loaded list
        // and does not request again. This call must follow the findViewById calls, because
        // setData writes to tv_title and nvg_arrow.
        if (dataList == null) {
            initData();
        }
        // No arguments means the top-level "all messages" screen with a class picker and no back
        // button. With arguments, initData has already loaded the class passed in.
        Bundle args = getArguments();
        if (args == null) {
            initPopupWindow();
            ib_back.setVisibility(View.GONE);
        } else {
            ib_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.finish();
                }
            });
        }

        messageAdapter = new MessageAdapter(context, dataList, new MessageAdapter.MessageCallBack() {
            // get isLikeCallBack
            @Override
            public void clickIsLike(int position, String isLike, List<MessageLikeUser> lu) {

                // Writes the like state and like users back into the entity at that position, so a
                // redraw or a later merge keeps them.
                MessageFragment.this.dataList.get(position).setIsLike(isLike);
                MessageFragment.this.dataList.get(position).setLikeUsers(lu);

            }

        });

        lv_message.setAdapter(messageAdapter);

        lv_message.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires on any scroll state change while the footer is visible. If there is no
                // network, only the footer text changes and the flag stays false, so the next
                // scroll retries.
                if (mIsBottom && !mIsLoadingOlder) {
                    if (NetWorkUtil.checkNetworkState(MessageFragment.this.context)) {
                        addFooterView();
                        mIsLoadingOlder = true;
                        getMessage(true, false);
                    } else {
                        netFooterView();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getCount includes the footer view, so this is true only when the footer itself
                // is the last visible row.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    mIsBottom = true;
                } else {
                    mIsBottom = false;
                }
            }
        });

        return view;
    }

    /**
     * Switches to one class. A name longer than 15 characters keeps its first 15 and gains "...",
     * so 20 characters become 18. Title clicks are disabled, paging resets, and a fresh load runs
     * with the loading dialog.
     */
    public void setData(MyClassItem mc) {
        classCode = mc.getClassCode();
        String newTitleStr = mc.getClassName();
        if (newTitleStr.length() > 15) {
            newTitleStr = newTitleStr.substring(0, 15) + "...";
        }
        tv_title.setText(newTitleStr);
        titleStr = newTitleStr;
        tv_title.setOnClickListener(null);
        nvg_arrow.setVisibility(View.GONE);
        pageNo = 1;
        firstTime = System.currentTimeMillis();
        // The adapter is not given this list here; the success callback of the following request
        // passes it with setData.
        dataList = new ArrayList<MessageItemEntity>();
        getMessage(true, true);

    }

    private void initPopupWindow() {
        nvg_arrow.setVisibility(View.VISIBLE);
        // The popup is built once. Later calls only rebind the touch interceptor and the title
        // click.
        if (popWindow == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.popupwindow_message, null);
            popWindow = new PopupWindow_Message(getActivity(), popView, new PopupWindow_Message.AfterClickInterface() {
                @Override
                public void afterClick(String classId, String className) {
                    // Same 15-character truncation as setData.
                    if (className.length() > 15) {
                        className = className.substring(0, 15) + "...";
                    }
                    tv_title.setText(className);
                    titleStr = className;
                    classCode = classId;
                    pageNo = 1;
                    firstTime = System.currentTimeMillis();
                    // Unlike setData, the empty list goes to the adapter at once, so the old
                    // class's messages vanish before the new response arrives.
                    dataList = new ArrayList<MessageItemEntity>();
                    messageAdapter.setData(dataList);
                    messageAdapter.notifyDataSetChanged();
                    getMessage(true, true);
                }
            });
        }
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // A touch outside the popup dismisses it and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popWindow.dismiss();
                    result = true;
                }
                return result;
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popWindow.showPopupWindow(tv_title);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initData() {
        dataList = new ArrayList<MessageItemEntity>();
        Bundle args = getArguments();
        if (args == null) {
            // The first load is delayed by 500 ms. isAdded skips it if the fragment was detached
            // in the meantime.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isAdded())
                        getMessage(true, true);
                }
            }, 500);
        } else {
            // Expects a serializable MyClassItem under the key "MyClassItem". setData reads
            // getClassName().length(), so a missing item would fail there.
            MyClassItem mc = (MyClassItem) args.getSerializable("MyClassItem");
            setData(mc);
        }

    }

    private void showAlertMe() {
        // Shows an AlertDialogFragment with an icon and a prompt, tagged "EditNameDialog".
        AlertDialogFragment editNameDialog = new AlertDialogFragment();
        editNameDialog.setDialogFragment(R.drawable.icon_linkstudent, "点“我”里的“绑定学员号”\n同步你的信息吧");
        editNameDialog.show(getFragmentManager(), "EditNameDialog");
    }

    /**
     * isAfter true appends the next page anchored at firstTime (newMsg "0"). False fetches newer
     * items anchored at nowTime (newMsg "1") and puts them first. isShowLoading shows a
     * LoadingDialog only while the fragment is added.
     */
    private void getMessage(final boolean isAfter, final boolean isShowLoading) {
        String accessToken = SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("accessToken", accessToken);
        String nowTimeStr = Long.toString(nowTime);
        String firstTimeStr = Long.toString(firstTime);
        // Timestamps are milliseconds, while the server takes 10 digits, so only the first 10
        // digits are kept. For example, 1234567890123 becomes "1234567890". Shorter values such as
        // 0 are sent unchanged.
        if (Long.toString(nowTime).length() > 10)
            nowTimeStr = Long.toString(nowTime).substring(0, 10);
        if (Long.toString(firstTime).length() > 10)
            firstTimeStr = Long.toString(firstTime).substring(0, 10);
        params.addBodyParameter("scores", isAfter ? firstTimeStr : nowTimeStr);// 时间格式(10位)
        params.addBodyParameter("newMsg", isAfter ? "0" : "1");
        params.addBodyParameter("pageNo", Integer.toString(pageNo));// 页码 从1开始
        params.addBodyParameter("pageSize", "10"); // 每页条数

        if (isShowLoading && isAdded()) {
            mDialog = new LoadingDialog(context);
            mDialog.show(LoadingDialog.LoadingType.LOADING, getResources().getString(R.string.loading));
        }
        HttpUtils http = new HttpUtils();
        String urlStr = "http://messages.example/Mobile_API_2_Message/userMessageList";
        if (!classCode.equals("0")) {
            urlStr = "http://messages.example/Mobile_API_2_Message/classMessageList";
            params.addBodyParameter("classCode", classCode);
            params.addBodyParameter("schoolId", SharedPreferencesUtils.getPrefString(context, "SCHOOLID", ""));
        }
        LogUtil.d(
                "HTTP",
                "getMessageParams=" + (isAfter ? firstTimeStr : nowTimeStr) + "|" + (isAfter ? "0" : "1") + "|"
                        + Integer.toString(pageNo));
        // The callbacks below update the list, the footer and the flags.
        http.HttpRequestByPost(context, getResources().getString(R.string.loading), urlStr, params,
                new IRequestCallBack() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(String response) {
                        // The dialog exists only for loads that asked for it, so it is
                        // null-checked before dismissing.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        // The handler message is sent before parsing, so the spinner or footer
                        // resets even if the merge below yields nothing new.
                        if (!isAfter) {
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                        } else {
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}


                        LogUtil.d("HTTP", "getMessage=" + response);
                        List<MessageItemEntity> messages = MessageItemEntity.getListFromJSON(response,
                                new MessageItemEntity.CallBackInterface() {

                                    @Override
                                    public void setLastId(String lastId) {

                                    }

                                    @Override
                                    public void callBack() {
                                        // pageNo advances only for appends, and only when the
                                        // parser invokes this callback.
                                        if (isAfter)
                                            pageNo++;
                                    }

                                }, context);
                        int afterCnt = messages.size();
                        if (isAfter) {
                            for (int i = 0; i < messages.size(); i++) {
                                dataList.add(messages.get(i));

                            }
                        } else if (!isAfter) {
                            for (int i = 0; i < dataList.size(); i++) {
                                messages.add(dataList.get(i));
                            }
                            dataList = messages;

                        }

                        // The display date is recomputed for every item, old ones included, from
                        // its add date.
                        for (int i = 0; i < dataList.size(); i++) {
                            String dateFormatS = MessageItemEntity.getDateFormat(dataList.get(i).getAddDate()); // 新加的字段dateFormat,先把添加时间取出来转换一下,然后设置进去..之后就能获得了...
                            dataList.get(i).setDateFormat(dateFormatS);
                        }

                        messageAdapter.setData(dataList);
                        messageAdapter.notifyDataSetChanged();

                        // After a refresh that returned items, dataList.get(0) is the newest new
                        // item. Its add date becomes the next refresh anchor. An unparseable date
                        // gives 0.
                        if (!isAfter && afterCnt > 0) {
                            String timeStr = dataList.get(0).getAddDate();
                            nowTime = getTime(timeStr);

                        }
                        // The empty view is attached only after a response, so "no data" does not
                        // show before the first load finishes.
                        lv_message.setEmptyView(noDataView);

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (!isAfter) {
                            Message m = new Message();
                            m.what = 1;
                            handler.sendMessage(m);
                        } else {
							Message m = new Message();
							m.what = 2;
							handler.sendMessage(m);
						}

                        lv_message.setEmptyView(noDataView);

                    }
                });
    }

    /**
     * Public trigger for a refresh with no loading dialog and, unlike onRefresh, no network check.
     */
    public void reFresh() {
        getMessage(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause so the analytics page span covers the time this
        // fragment is visible.
        MobclickAgent.onPageStart("MessageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("MessageFragment");
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone to epoch milliseconds.
     * Returns 0 if parsing throws either ParseException type.
     */
    private long getTime(String user_time) {
        long l = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    @Override
    public void onRefresh() {

        // When offline no request is made, so no callback would stop the spinner. what=1 is sent
        // here to stop it instead.
        if (NetWorkUtil.checkNetworkState(context)) {
            getMessage(false, false);
        } else {
            // Toast text means "Network connection failed..".
            Toast.makeText(context, "网络连接失败..", Toast.LENGTH_SHORT).show();
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);

        }


    }

    /**
     * Despite its name, the footer stays in the list; it only hides the progress bar and shows the
     * refresh_none text.
     */
    private void removeFooterView() {
        progressbar.setVisibility(View.GONE);
        tv_footerView.setVisibility(View.VISIBLE);
        tv_footerView.setText(R.string.refresh_none);
    }


    // "没有网络"添加脚部view
    private void netFooterView() {
        progressbar.setVisibility(View.GONE);
        tv_footerView.setVisibility(View.VISIBLE);
        tv_footerView.setText(R.string.net_error);
    }

    // "加载中"添加脚部view
    private void addFooterView() {
        progressbar.setVisibility(View.VISIBLE);
        tv_footerView.setVisibility(View.VISIBLE);
        tv_footerView.setText(R.string.progressing);
    }

    /**
     * It is created with the fragment, so the messages sent from the request callbacks are handled
     * on the thread that built it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d("postDelayed", "postDelayed :msg.what " + msg.what);
                    // what=1 ends a refresh, whether it succeeded, failed or was skipped for lack
                    // of network.
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                case 2:
					// what=2 ends a page load. The footer shows refresh_none after every append,
					// even a failed one, and clearing the flag lets the next bottom scroll load
					// again.
					removeFooterView();
                    mIsLoadingOlder = false;
                    break;
                default:
                    break;
            }
        }
    };


}
