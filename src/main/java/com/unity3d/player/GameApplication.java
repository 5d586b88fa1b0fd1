/*
 * Application class that keeps the application context in a static field and, at app creation,
 * starts analytics with the appId and channel meta-data as Strings.
 */
package com.unity3d.player;

import android.content.Context;

import cn.cyrono.analytics.Initer;
import cn.cyrono.gameframework.IAppBase;
import cn.cyrono.util.Util;

public class GameApplication extends IAppBase {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Initer.InitOnApp(this, (String) Util.getManifestValue("appId", this, String.class),
                (String) Util.getManifestValue("channel", this, String.class));
    }
}
