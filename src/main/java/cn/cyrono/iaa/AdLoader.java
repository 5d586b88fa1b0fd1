/*
 * Contract for a component that loads ads for an activity from a config URL and a check URL, runs
 * a callback once the SDK is set up, takes keyed scene events and follows the activity's resume,
 * pause and release.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.cyrono.util.evt.EventHub;

public interface AdLoader extends EventHub.EventListener2 {

    void onEvent(int key, String scene, String data);

    void onResume();

    void loadAd(Activity activity, String configUrl, String checkUrl, int website, Runnable onSdkInit) throws PackageManager.NameNotFoundException;

    void onPause();


    void release();
}
