/*
 * Reward ad contract: initialised with a result callback, a config, an activity and a full-screen
 * flag, loaded, then shown for a named scene. The nested callbacks carry a generic result and the
 * signal that a reward was earned.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.evt.EventHub;

public interface RewardAd<T> extends EventHub.EventListener2 {
    void showAd(String scene, RewardCallback onRewardOK);

    void init(StringResultCallback unityCallback, T adCfg, Activity activity, boolean fullScreen) throws PackageManager.NameNotFoundException;

    void onDestroy();

    void loadAdWithCallback();
    interface ResultCallback {
        void onResult(Object result);
    }
    interface RewardCallback {
        void onReward();
    }
}
