/* Stand-in for Umeng push (not served here): this device has no push registration. */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
