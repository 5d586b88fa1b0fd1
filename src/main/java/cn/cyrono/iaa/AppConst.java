/*
 * Holds the log tag strings used across the ad code.
 */
package cn.cyrono.iaa;

public class AppConst {
    public static final String TAG_PRE = "AdMgr_";
    /**
     * 日志及ANDROID日志TAG
     */
    public static final String TAG = "AdMgr";
}
