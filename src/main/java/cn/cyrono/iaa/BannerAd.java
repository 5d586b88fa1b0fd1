/*
 * Banner ad contract: initialised with a config, an activity and a layout container, listens for
 * hub events, and is destroyed when done.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.cyrono.util.evt.EventHub;

public interface BannerAd<T> extends EventHub.EventListener2 {
    void init(T adCfg, Activity activity, RelativeLayout adContainer);
    void onDestroy();

}
