/* Stand-in for the xdfpay SDK's StringUtil (not served here): string checks. */
package com.xdf.xdfpaysdk.util;

public class StringUtil {

    /** True for null, "" and text that is only blanks. */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
