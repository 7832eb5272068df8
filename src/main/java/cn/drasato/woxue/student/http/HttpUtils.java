/*
 * Sends GET or POST requests through the xUtils HTTP client and returns the response text, or the
 * error, to an IRequestCallBack. If the context is a live Activity and loading text is given, a
 * loading dialog is shown on the UI thread before sending and dismissed when the answer arrives. A
 * BaseActivity's own mDialog is reused; other activities get a new LoadingDialog. A positive
 * timeout picks the xUtils client built with that timeout; otherwise its default constructor is
 * used.
 */
package cn.drasato.woxue.student.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.view.LoadingDialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求：显示加载框（BaseActivity 用其 mDialog），经 xUtils 发送，收到回应后关闭加载框，
 * 在主线程回调 IRequestCallBack。
 */
public class HttpUtils {
    /** 连接超时（毫秒），0 为 xUtils 的默认值 */
    private int timeout;

    public HttpUtils() {
    }

    /**
     * A timeout of zero or less leaves the xUtils default in place.
     */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    public void HttpRequestByPost(Context context, String loadingText, String url,
            RequestParams params, IRequestCallBack callBack) {
        send(context, loadingText, HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    public void HttpRequestByGet(Context context, String loadingText, String url,
            IRequestCallBack callBack) {
        // A GET request sends no params; any query must already be in the URL.
        send(context, loadingText, HttpRequest.HttpMethod.GET, url, null, callBack);
    }

    private void send(Context context, String loadingText, HttpRequest.HttpMethod method,
            String url, RequestParams params, final IRequestCallBack callBack) {
        LogUtil.d("HTTP", method + " " + url);
        // the dialog is made, shown and dismissed on the main thread, so a request may start from any thread
        final LoadingDialog[] dialog = new LoadingDialog[1];
        // No dialog is shown for a non-Activity context, empty text, or an activity that is
        // finishing. Then dialog[0] stays null and the callbacks skip the dismiss.
        if (context instanceof Activity && !TextUtils.isEmpty(loadingText) && !((Activity) context).isFinishing()) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reusing BaseActivity's mDialog means one dialog per activity, shared by
                    // every request that activity starts.
                    dialog[0] = activity instanceof BaseActivity ? ((BaseActivity) activity).mDialog : new LoadingDialog(activity);
                    dialog[0].show(LoadingDialog.LoadingType.LOADING, loadingText);
                }
            });
        }
        (timeout > 0 ? new com.lidroid.xutils.HttpUtils(timeout) : new com.lidroid.xutils.HttpUtils()).send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog[0] != null) {
                    dialog[0].dismiss();
                }
                // Only the response body text reaches the caller; status and headers are dropped.
                callBack.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog[0] != null) {
                    dialog[0].dismiss();
                }
                callBack.onFailure(error, msg);
            }
        });
    }
}
