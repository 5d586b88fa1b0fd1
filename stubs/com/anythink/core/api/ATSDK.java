// Stand-in for the ad SDK's ATSDK: keeps what the app configures in public static fields, so a
// test can see that the SDK was initialised and with what. No network. Ads load only after init
// with an app id.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class ATSDK {
    public static boolean inited;
    public static String appId;
    public static String appKey;
    public static String wxAppId;
    public static String channel;
    public static boolean networkLogDebug;
    public static Map<String, Object> customMap = new HashMap<>();
    public static int personalizedAdStatus;

    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        inited = context != null && !TextUtils.isEmpty(appId);
    }

    public static void setWXAppId(String wxAppId) {
        ATSDK.wxAppId = wxAppId;
    }

    public static void setChannel(String channel) {
        ATSDK.channel = channel;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map == null ? new HashMap<>() : new HashMap<>(map);
    }

    public static void setPersonalizedAdStatus(int status) {
        personalizedAdStatus = status;
    }
}
