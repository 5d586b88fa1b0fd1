/*
 * Interstitial ad contract: initialised with a string result callback, a config, an activity and a
 * texture-view flag, then loaded, shown and destroyed.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.evt.EventHub;

public interface InterstitialAd<T> extends EventHub.EventListener2 {
    void loadAdWithCallback();

    void init(StringResultCallback resultCallback, T adCfg, Activity activity, boolean useTextureView) throws PackageManager.NameNotFoundException;
    void showAd();
    void onDestroy();

}
