/* Stand-in for the xdfpay SDK's Logs (not served here): the SDK's log switch. */
package com.xdf.xdfpaysdk.util;

public class Logs {

    public static boolean isLog = false;
}
