/*
 * Static accessor that returns the ad SDK's manager straight from TTAdSdk.getAdManager, with no
 * caching in this class.
 */
package cn.cyrono.iaa;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";

    public static TTAdManager getAdManager() {

        return TTAdSdk.getAdManager();
    }

}
