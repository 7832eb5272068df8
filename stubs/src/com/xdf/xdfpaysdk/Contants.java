/*
 * Stand-in for the xdfpay SDK's Contants (not served here): initUrl(int) picks the SDK's pay
 * environment; the stand-in only remembers the choice. APP_ID is the WeChat app id (a placeholder).
 */
package com.xdf.xdfpaysdk;

public class Contants {

    public static String APP_ID = "wx_app_id_placeholder";

    /** The environment last passed to initUrl. */
    public static int urlType = 0;

    public static void initUrl(int type) {
        urlType = type;
    }
}
