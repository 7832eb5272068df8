/*
 * Stand-in for Umeng update (not served here): every check answers "no update" (status 1) to the
 * listener set at that time, on the main thread after the calling code has run.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final int NO_UPDATE = 1;
    private static UmengUpdateListener listener;

    public static void setDefault() {
        listener = null;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(NO_UPDATE, new UpdateResponse());
                }
            }
        });
    }
}
