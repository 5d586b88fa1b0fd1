/*
 * Feed ad contract: initialised with a config, an activity and a container, loaded with a flag
 * that chooses whether to show it, then destroyed.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.cyrono.util.evt.EventHub;

public interface FeedAd<T> extends EventHub.EventListener2 {
    void loadAdWithCallback(boolean showAD);

    void init(T adCfg, Activity activity, RelativeLayout adContainer);
    void onDestroy();

}
