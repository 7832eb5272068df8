/*
 * Validates a mobile phone number and an email address with regular expressions. Null input fails
 * both checks, and surrounding spaces are trimmed before matching.
 */
package cn.drasato.woxue.student.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class StringValid {
    /**
     * After the leading 1, the second digit is 3 to 9, and nine more digits follow: "13812345678"
     * passes, "12812345678" fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 中国大陆手机号：1 开头的 11 位数字 */
    public static boolean mobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
