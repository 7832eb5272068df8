/*
 * Starts an Alipay payment on a new background thread and posts the raw result string to the
 * caller's Handler. The message carries what == SDK_PAY_FLAG, and the result string is in obj.
 */
package cn.drasato.woxue.student.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：用服务器返回的支付信息调起支付宝，结果（"resultStatus={...};memo={...};result={...}"）
 * 以 what == 1 的消息交给 handler。
 */
public class AliPayUtil {

	/**
	 * The handler should test msg.what against this value to tell payment results from its other
	 * messages.
	 */
	public static final int SDK_PAY_FLAG = 1;

	private Handler mHandler;
	private Activity mActivity;

	public AliPayUtil(Handler handler, Activity activity) {
		this.mHandler = handler;
		this.mActivity = activity;
	}

	/**
	 * 调起支付宝支付（支付宝 SDK 要求在子线程中调用）
	 * @param payInfo 服务器返回的支付信息
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				// Blocks until the user finishes or leaves the Alipay flow.
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The Handler moves the result back to the thread that owns it, usually the UI
				// thread.
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
