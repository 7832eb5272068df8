package cn.drasato.woxue.student.http;

import com.lidroid.xutils.exception.HttpException;

/**
 * The answer of a request sent through {@link HttpUtils}, delivered on the main thread.
 */
public interface IRequestCallBack {
    void onSuccess(String response);

    void onFailure(HttpException e, String msg);
}
