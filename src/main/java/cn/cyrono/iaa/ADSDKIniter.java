/*
 * Sets up the ATSDK ad SDK once per process and then builds the reward-video and banner managers
 * from an AdCfgTo. initAds reads the manifest "channel" value and calls initSDK with the config's
 * app id. In the UI-thread callback it initializes the reward video, creates the banner manager
 * and starts AdCounter's cooldown. Because isInited is static and inherited, later initSDK calls
 * skip SDK setup and only post the callback. showRewardVideo creates the reward-video manager
 * lazily when initAndLoadRAD has not done so.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.Util;
import cn.cyrono.util.evt.EventHub;

import com.anythink.core.api.ATSDK;

import java.util.HashMap;
import java.util.Map;

public class ADSDKIniter extends AdSdkIniterBase {
    static String TAG=ADSDKIniter.class.getSimpleName();
    String channel;
    /**
     * Only stores references; no SDK work happens until initAds.
     */
    public ADSDKIniter(Context appContext, Activity activity, AdCfgTo cfg) {
        this.appContext = appContext;
        this.activity = activity;
        this.cfg = cfg;
        Log.d(TAG, "ADSDKIniter");
    }

    public static void initSDK( String adId,Activity activity, String channel,Runnable cb){
        // Even when SDK setup is skipped, the callback is still posted to the UI thread, so
        // callers always get the same asynchronous behavior.
        if (isInited) {
            activity.runOnUiThread(() -> cb.run());
            return;
        }
        // An empty or null channel falls back to the "channel" manifest value.
        if(TextUtils.isEmpty(channel)) {
            channel=(String)Util.getManifestValue("channel", activity, String.class);
        }
        Log.d(TAG,String.format("ADsdk init adId=%s",adId));
        ATSDK.init(activity.getApplicationContext(), adId, "YOUR_APP_KEY");
        // Expects a "wx_appid" manifest entry, since toString is called on the looked-up value.
        ATSDK.setWXAppId( Util.getManifestValue("wx_appid", activity, String.class).toString() );
        ATSDK.setChannel(channel);
        ATSDK.setNetworkLogDebug(false);
        // The same channel is also passed as a custom map entry, so it is reported with SDK
        // events.
        Map ce = new HashMap<>();
        ce.put("channel",channel);
        ATSDK.initCustomMap(ce);//上报渠道
        //是否请求个性化广告
        ATSDK.setPersonalizedAdStatus(1);

        activity.runOnUiThread(() -> cb.run());
        // The flag is set only after the setup calls above have returned without throwing.
        isInited = true;
    }

    /**
     * 初始化各种广告
     * @param topLayout
     * @param feedContainer
     * @param bannerContainer
     */
    @Override
    public void initAds(FrameLayout topLayout, RelativeLayout feedContainer, FrameLayout bannerContainer) {
        String channel=(String)Util.getManifestValue("channel", activity, String.class);
        // The callback runs on the UI thread; the reward video is set up before the banner, and
        // the cooldown starts last using the config's getAdResetCD value.
        initSDK(cfg.getAdAppId(),activity,channel, ()->{
            initAndLoadRAD();
            initBanner( bannerContainer);
            AdCounter.startCooldown(cfg.getAdResetCD());
        });
    }



    /**
     * Skipped when the config has no native id; the manager is registered on EventHub before init
     * and the first load.
     */
    private void initFeedAD(RelativeLayout feedContainer) {
        if (TextUtils.isEmpty(cfg.getAdNId())) {
            Log.w(TAG, "initFeedAD cfg.getAdNId() is empty");
            return;
        }
        feedMgr = new AdFeedMgr();
        EventHub.getInstance().register(feedMgr);
        feedMgr.init(cfg, activity, feedContainer);
        feedMgr.loadAdWithCallback(false);
    }

    private void initBanner(FrameLayout bannerContainer) {
        LogUtil.log(TAG, "initBanner...");
        bannerMgr = new BannerMgr();
        bannerMgr.init(cfg, activity, bannerContainer);
    }

    /**
     * Each call creates and registers a new manager, and the config, activity and onU3DMsg
     * callback are passed through.
     */
    public void initRAd(boolean loadAndShow) throws PackageManager.NameNotFoundException {
        rewardVideoMgr = new RewardVideoMgr();
        EventHub.getInstance().register(rewardVideoMgr);

        rewardVideoMgr.init(onU3DMsg, cfg, activity,  loadAndShow);
    }

    @Override
    public void showRewardVideo( String scene,RewardAd.RewardCallback onRewardOK) {
        if (rewardVideoMgr == null) {
            try {
                initRAd( false);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        rewardVideoMgr.showAd(scene, onRewardOK);
    }
    @Override
    public void loadRewardVideo() {
        // Requires rewardVideoMgr to already exist, either from initAndLoadRAD or from
        // showRewardVideo.
        rewardVideoMgr.loadAdWithCallback();
    }
    /**
     * Does nothing when the reward ad id is empty; otherwise it creates the manager and preloads
     * only when the manifest boolean "preLoadRAD" is true.
     */
    public void initAndLoadRAD() {
        if (TextUtils.isEmpty(cfg.getAdRId())) {
            Log.w(TAG, "initAndLoadRAD cfg.getAdRId() is empty");
            return;
        }
        try {
            Log.i(TAG, "initAndLoadRAD.....");
            initRAd( false);
            Boolean preLoadRAD= (Boolean)Util.getManifestValue("preLoadRAD",activity,Boolean.class);
            if(preLoadRAD){
                loadRewardVideo();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * These callbacks are required by the API and do nothing here.
     */
    @Override
    public void setUserInfo(int code,String eType, Boolean isSuc, String other){

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
