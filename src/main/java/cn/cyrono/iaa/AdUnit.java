/*
 * Generic ad unit contract: initialised with a config of type T, an activity and a container, then
 * loaded, shown and destroyed.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.cyrono.util.evt.EventHub;

public interface AdUnit<T> extends EventHub.EventListener2 {

    void loadAdWithCallback();

    void init(T adCfg, Activity activity, FrameLayout container);
    void showAd();
    void onDestroy();

}
