package cn.drasato.woxue.student.util;

/**
 * 友盟统计的自定义事件名
 */
public class UmengUtil {
    /** 版本更新 */
    public static final String BANBENGENGXIN = "banbengengxin";
}
