/*
 * Application base that reads the umChannel manifest value at process start and stores it in
 * ChannelHolder, so later code can read it statically.
 */
package cn.cyrono.gameframework;

import android.app.Application;

import cn.cyrono.util.Util;

/**
 * 游戏应用的Application基础类，进行一些初始化操作
 */
public class IAppBase extends Application {

    private String getUmChannel() {
        return Util.getManifestValue("umChannel", this, String.class).toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity is created, so the channel is already set
        // when they run.
        ChannelHolder.setChannel(getUmChannel());
    }
}
