/*
 * Shared state for ad SDK initializers: a static isInited flag shared by every instance, plus the
 * config, activity, ad managers and extra containers keyed by flag. onEvt forwards each event to
 * the banner manager when one exists and always reports the event as not consumed.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import java.util.HashMap;
import java.util.Map;

/**
 * basic AD Initer
 */
public abstract  class AdSdkIniterBase implements AdSdkIniterApi, EventHub.EventListener2 {

    /**
     * Static, so once any initializer sets it, later instances skip SDK setup.
     */
    protected static boolean isInited;
    protected AdCfgTo cfg;
    protected AdFeedMgrBase feedMgr;
    protected Activity activity;
    protected Context appContext;
    protected AdUnit<AdCfgTo> bannerMgr;
    protected RewardAd<AdCfgTo> rewardVideoMgr;
    public static Runnable onInited = ()-> LogUtil.log(AdSdkIniterBase.class.getSimpleName(),"广告SDK初始化后func无定义...");

    /**
     * Defaults to a no-op, so callers can invoke it without a null check.
     */
    public StringResultCallback onU3DMsg = (type, name, value) -> {
    };



    //其它广告位的容器，按标记存取
    Map<String, FrameLayout> otherContainers = new HashMap<>();

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {

        if (bannerMgr != null) {
            bannerMgr.onEvt(evt);
            return false;
        }

        return false;
    }

    /**
     * A null container is logged and ignored; a repeated flag replaces the earlier container.
     */
    public void setOtherContainer(String flag, FrameLayout otherContainer) {
        if (otherContainer == null) {
            LogUtil.log(AdSdkIniterBase.class.getSimpleName(), "setOtherContainer otherContainer is null");
            return;
        }
        otherContainers.put(flag, otherContainer);
    }

    /**
     * Returns null for a flag that has not been registered.
     */
    protected FrameLayout getOtherContainer(String flag) {
        if (otherContainers.containsKey(flag) == false) {
            return null;
        }
        return otherContainers.get(flag);
    }
}
