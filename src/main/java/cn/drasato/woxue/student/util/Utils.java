/*
 * Holds static helpers: an MD5 wrapper over AESX3, a 60-second resend countdown that disables a
 * button, app version lookup and screen size in pixels. The countdown keeps one shared timer, so
 * starting a new one first ends the old one.
 */
package cn.drasato.woxue.student.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.widget.Button;

import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.util.encrypt.AESX3;

/**
 * 通用工具
 */
public class Utils {
    /**
     * Only one countdown exists at a time; countingTime and stopTime both replace or clear it.
     */
    private static CountDownTimer timer;

    /** 小写十六进制 MD5 */
    public static String MD5(String text) {
        return AESX3.md5(text);
    }

    /** 重发验证码倒计时：60 秒内按钮不可点，显示剩余秒数。 */
    public static void countingTime(final Context context, final Button button) {
        stopTime();
        button.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds shown are truncated: 59400 ms left shows 59.
                button.setText(context.getString(R.string.resend_after, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(R.string.resend);
            }
        };
        timer.start();
    }

    public static void stopTime() {
        if (timer != null) {
            // cancel alone does not run onFinish, so it is called first to re-enable the button
            // and restore its text.
            timer.onFinish();
            timer.cancel();
            timer = null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty name if the package is not found, and getVersionCode below
            // falls back to code 0.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
