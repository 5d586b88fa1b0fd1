/*
 * Resets the static state that the app's classes keep in the JVM across Robolectric tests, so that
 * each test starts as a fresh process would, and gives the emulated device a memory size. Tests
 * call reset() before building any activity, and the private field helper reaches private fields
 * by reflection.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import cn.cyrono.analytics.IAnalyticsIniter;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.gameframework.ascribe.ArpuHelper;
import cn.cyrono.iaa.AdSdkIniterBase;
import cn.cyrono.util.evt.EventHub;

import com.anythink.core.api.ATSDK;
import com.snail.antifake.jni.EmulatorDetectUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric gives each test a new Android, but static Java state lives on in the JVM: each test
 * starts from a new process's statics by calling reset() first. Robolectric's device reports no
 * RAM at all; reset() gives it 4 GiB, as a phone has.
 */
public final class HostState {

    /**
     * EventHub's listener list is private, so it is reached by reflection; clearing it drops the
     * listeners that activities of earlier tests registered, which would otherwise still receive
     * this test's events.
     */
    public static void reset() throws Exception {
        ((List<?>) field(EventHub.class, "listeners").get(EventHub.getInstance())).clear();
        // The owner is null because isInited is static.
        field(AdSdkIniterBase.class, "isInited").set(null, false);
        AdCfgTo.curr = null;
        ArpuHelper.pendingInfos.clear();
        IAnalyticsIniter.evtsOnNotInit.clear();
        UnityPlayerActivity.currentActivity = null;
        UnityPlayer.sentMessages.clear();
        ATSDK.inited = false;
        EmulatorDetectUtil.emulator = false;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 2^30 bytes, 4 GiB; total and available memory are set equal, so the
        // device reports all of it as free.
        memory.totalMem = memory.availMem = 4L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // setAccessible is needed because the fields read through this helper are private.
        f.setAccessible(true);
        return f;
    }
}
