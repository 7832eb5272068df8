/*
 * Debug and error logging through android.util.Log, silenced as a whole by the static isDebug
 * flag.
 */
package cn.drasato.woxue.student.http;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    public static boolean isDebug = true;

    /**
     * A null message is logged as the text "null".
     */
    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, String.valueOf(msg));
    }
}
