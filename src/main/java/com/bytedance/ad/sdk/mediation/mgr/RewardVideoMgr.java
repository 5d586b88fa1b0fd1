/*
 * Wraps the ad SDK's reward video ad for a game host. init stores the activity, the ad unit id,
 * the orientation and a string callback, then creates an ad loader. loadAdWithCallback marks a
 * load in progress, and the load listener stores the ad, clears the flag, reports status codes
 * through the callback and runs any pending show request. showAd plays a ready ad at once, or
 * queues the play until a load finishes. Closing an ad starts the next load, and a granted reward
 * posts an event, calls the reward callback and resets the cooldown.
 */
package com.bytedance.ad.sdk.mediation.mgr;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.iaa.AdCounter;
import cn.cyrono.iaa.RewardAd;
import cn.cyrono.iaa.TTAdManagerHolder;
import cn.cyrono.iaa.csj.R;
import cn.cyrono.util.EmulatorDetector;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.evt.EventHub;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import es.dmoral.toasty.Toasty;

public class RewardVideoMgr implements RewardAd<AdCfgTo> {

    private String adUnitId;
    private boolean isVertical;
    private static final String TAG = "AdMgr_";
    private AdCfgTo cfg;
    private Activity activity;
    /**
     * Holds the most recent ad from either load callback, replacing the previous one; isLoaded and
     * showAd read it.
     */
    private TTRewardVideoAd mttRewardAd;
    /**
     * Created in init; loadAd only rebuilds it from ttAdManager when it is null.
     */
    private TTAdNative adNativeLoader;
    private TTAdManager ttAdManager;
    /**
     * Receives every status code as ("_Ctrl", "OnAndroidMsg", code); it is set in init, so init
     * must run before any load or show.
     */
    private StringResultCallback mIOnU3DMsg;

    /**
     * Only code 20001 produces a toast; any other value is ignored.
     */
    private void ShowToast(int msg) {
        if (msg == 20001) {
            Toast.makeText(activity, R.string.error_20001, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载激励ad
     */
    private void loadAd(String codeId, int orientation) {
        LogUtil.log(TAG, "loadAd....");
        // Turns sound on at full volume, renders without a SurfaceView and attaches a custom data
        // string per mediation network key.
        MediationAdSlot mediationAdSlot = new MediationAdSlot.Builder()
                .setMuted(false)
                .setVolume(1f)
                .setUseSurfaceView(false)
                .setExtraObject("pangle", "pangleRewardCustomData")
                .setExtraObject("gdt", "gdtRewardCustomData")
                .setExtraObject("baidu", "baiduRewardCustomData")
                .build();

        // The user id comes from the OAID helper, and the orientation is the 1 or 2 chosen by
        // loadAdWithCallback.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setUserID(EmulatorDetector.getOaid(activity))//user id
                .setOrientation(orientation)//期望视频的播放方向
                .setMediationAdSlot(mediationAdSlot)
                .build();

        if (adNativeLoader == null)
            adNativeLoader = ttAdManager.createAdNative(activity);
        adNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.logFormat(TAG, "loadRewardVideoAd onError: %s, %s", code, message);

                // A failed load clears loading so the watchdog can retry, and it leaves
                // onRADLoaded set so a later successful load still shows the queued ad.
                mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99201");
                loading = false;
                EventHub.getInstance().post(new EventHub.Event(201000001));
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.log(TAG, "loadRewardVideoAd onRewardVideoAdLoad");
                mttRewardAd = ad;

                mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99202");
                loading = false;
                // The pending show runs once and is cleared, so if this callback and
                // onRewardVideoCached(ad) both fire, only the first one shows the ad.
                if (onRADLoaded != null) {
                    onRADLoaded.onResult(ad);
                    onRADLoaded = null;
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                if (ad != null) {
                    LogUtil.logFormat(TAG, "loadRewardVideoAd onRewardVideoCached(%s)", ad.getRewardVideoAdType());
                }

                // This callback also overwrites the stored ad, so a null argument leaves isLoaded
                // false.
                mttRewardAd = ad;
                loading = false;
                if (onRADLoaded != null) {
                    onRADLoaded.onResult(ad);
                    onRADLoaded = null;
                }
            }

            @Override
            public void onRewardVideoCached() {
                LogUtil.log(TAG, "loadRewardVideoAd onRewardVideoCached");

                // This variant only reports a status code and clears the flag; it does not run the
                // pending show.
                mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99203");
                loading = false;
            }
        });
    }

    /**
     * Loops forever, waking every 10 seconds, so the caller must run it off the UI thread; the
     * load itself is posted back to the UI thread.
     */
    public void StartWatchor(){
        while (true) {
            try {
                Thread.sleep(10000);

                boolean loadingTooLong = (System.currentTimeMillis() - lastLoadedUTC) > 0;
                if (loading && !loadingTooLong)
                    continue;

                // Whenever no ready ad exists, an event is posted first and then a load is
                // started.
                if (!isLoaded()){
                    EventHub.getInstance().post(new EventHub.Event(201000000));
                    LogUtil.log(TAG, "StartWatchor.loadAdWithCallback....");
                    activity.runOnUiThread(() -> loadAdWithCallback());
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed, so the loop keeps running.
                e.printStackTrace();
            }
        }
    }

    Thread watchDogThread = null;
    boolean loading = false;
    /**
     * Stamped with the wall-clock time when each load starts.
     */
    long lastLoadedUTC = 0;

    @Override
    public void loadAdWithCallback() {
        // The flag is set before the request so the watchdog sees the load as in progress.
        loading = true;
        lastLoadedUTC = System.currentTimeMillis();
        // 1: vertical, 2: horizontal
        int orientation = isVertical ? 1 : 2;
        loadAd(adUnitId, orientation);
    }

    private TTRewardVideoAd.RewardAdInteractionListener showRewardedAdListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Captures the eCPM and request id at show time, with "0" and "" as defaults when no
            // info exists; onRewardArrived reports both later.
            MediationAdEcpmInfo eCpmInfo = mttRewardAd.getMediationManager().getShowEcpm();
            preEcpm = eCpmInfo != null ? eCpmInfo.getEcpm() : "0";
            targetRitId = eCpmInfo != null ? eCpmInfo.getRequestId() : "";
            LogUtil.logFormat(TAG, "onAdShow: ecpm=%s, targetRitId=%s", preEcpm, targetRitId);

            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99213");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "onRewardClick");

            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99214");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "onRewardedAdClosed");

            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99215");
            // Preloads the next ad right after a close, so the following showAd can play it at
            // once.
            loadAdWithCallback();
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "onVideoComplete");

            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99216");
        }

        @Override
        public void onVideoError() {
            Log.d(TAG, "onVideoError");

            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99217");
        }

        @Override
        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
        }

        @Override
        public void onSkippedVideo() {
            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99219");
        }

        @Override
        public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle) {
            // The event payload is "requestId,ecpm", for example "r1,12.5" when targetRitId is
            // "r1" and preEcpm is "12.5".
            EventHub.getInstance().post(new EventHub.Event(200000000, String.format("%s,%s", targetRitId, preEcpm)));
            Log.d(TAG, "onRewardVerify");
            mIOnU3DMsg.onResult("_Ctrl", "OnAndroidMsg", "99218");

            // Uses the callback stored by the latest showAd.
            onRewardOK.onReward();
            AdCounter.resetCooldown(1f);
        }
    };

    boolean isLoaded() {
        // An ad counts as loaded only if one is stored and its mediation manager reports it ready.
        return mttRewardAd != null && mttRewardAd.getMediationManager().isReady();
    }

    ResultCallback onRADLoaded;
    String targetRitId;
    RewardCallback onRewardOK;
    String preEcpm = null;
    String noStr;
    @Override
    public void showAd(String noStr, RewardCallback onRewardOK) {
        // Stored before showing because the reward listener calls it later.
        this.onRewardOK = onRewardOK;
        this.noStr = noStr;
        if (isLoaded()) {
            mttRewardAd.setRewardAdInteractionListener(showRewardedAdListener);
            mttRewardAd.showRewardVideoAd(activity);
            return;
        }

        // When no ready ad exists, shows a wait toast, queues the play in onRADLoaded and starts a
        // load. A second call before the load finishes replaces the queued play, so the ad plays
        // only once.
        Toasty.E(activity, R.string.wait, Toast.LENGTH_SHORT).show();
        onRADLoaded = (onLoaded) -> {
            mttRewardAd.setRewardAdInteractionListener(showRewardedAdListener);
            mttRewardAd.showRewardVideoAd(activity);
        };
        loadAdWithCallback();
    }

    @Override
    public void onDestroy() {
        // Releases only the current ad's mediation resources, and only when an ad exists.
        if (mttRewardAd != null)
            mttRewardAd.getMediationManager().destroy();
    }

    @Override
    public boolean onEvt(EventHub.Event evt) {
        // Handles no events and always reports them as not consumed.
        return false;
    }

    //\\ RewardAd ------------------------------------------------------------\\\\

    @Override
    public void init(StringResultCallback callback, AdCfgTo cfg, Activity gameAct, boolean isVertical) throws PackageManager.NameNotFoundException {
        activity = gameAct;
        this.isVertical = isVertical;
        adUnitId = cfg.getAdRId();
        this.cfg = cfg;

        mIOnU3DMsg = callback;

        // The manager comes from the shared holder; permission requests go through the game
        // activity before the loader is created.
        TTAdManager manager = TTAdManagerHolder.getAdManager();
        manager.requestPermissionIfNecessary(gameAct);

        adNativeLoader = manager.createAdNative(activity);

        LogUtil.log(TAG, "RewardVideoMgr.init: " + adUnitId);
    }
    //\\ RewardAd ------------------------------------------------------------\\\\
}
