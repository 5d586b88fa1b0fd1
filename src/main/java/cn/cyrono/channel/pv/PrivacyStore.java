/*
 * Records privacy-policy consent through SpHelper, keyed on the given activity. markAgreed writes
 * true under both the consent key and the UI-shown key. isAgreed reads only the consent key and
 * returns false until markAgreed has run.
 */
package cn.cyrono.channel.pv;

import android.app.Activity;

import cn.cyrono.gameframework.SpHelper;

/**
 * 隐私政策管理类
 */
public class PrivacyStore {

    private Activity activity;

    private PrivacyDialog dialog;

    private String spKey = "sp_privacy";
    private String uiShownKey = "sp_privacy_uishowed";

    public PrivacyStore(Activity activity) {
        this.activity = activity;
    }

    public void markAgreed() {
        SpHelper.put(activity, spKey, true);
        SpHelper.put(activity, uiShownKey, true);
    }

    public boolean isAgreed() {
        return (boolean) SpHelper.get(activity, spKey, false);
    }
}
