/*
 * Wraps one rewarded-video ad object for the config's reward placement id; init creates it and
 * must run before any load or show. Each SDK callback passes a fixed code to the message callback,
 * with target "_Ctrl" and method "OnAndroidMsg". showAd shows a ready ad, or it loads one and
 * shows it once the load callback fires. Closing an ad starts a new load. A reward runs the
 * caller's callback and restarts the shared AdCounter cooldown.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.StringResultCallback;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

public class RewardVideoMgr implements RewardAd<AdCfgTo> {
    private static final String TAG = "AdMgr";
    private Activity activity;
    private String adUnitId;
    private AdCfgTo cfg;
    private boolean isVertical;

    ATRewardVideoAd mRewardVideoAd;
    RewardCallback onRewardOK;
    String noStr;
    ResultCallback onRADLoaded;

    private StringResultCallback mIOnU3DMsg;

    @Override
    public void init(StringResultCallback iOnU3DMsg, AdCfgTo cfg, Activity activity, boolean isVertical) throws PackageManager.NameNotFoundException {
        this.activity = activity;
        this.adUnitId = cfg.getAdRId();
        this.cfg = cfg;
        mIOnU3DMsg = iOnU3DMsg;
        Log.d(TAG, String.format("Reward AD init, adUnitId=%s", adUnitId));
        // The placement is fixed here; every later load and show of this object reports through
        // the listener attached below.
        mRewardVideoAd = new ATRewardVideoAd(activity, adUnitId);
        mRewardVideoAd.setAdListener(listener);
    }

    @Override
    public void onDestroy() {
        // After this, showAd returns early because the ad object is null.
        mRewardVideoAd = null;
    }

    @Override
    public boolean onEvt(EventHub.Event event) {
        return false;
    }

    @Override
    public void loadAdWithCallback() {
        loadAd(adUnitId, 1);
    }

    /**
     * Loads the single ad object created in init, whose placement was fixed when it was built.
     */
    private void loadAd(String adUnitId, int attempt) {
        mRewardVideoAd.load();
    }

    ATRewardVideoListener listener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogUtil.log(TAG,"onRewardedVideoAdLoaded...");
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99202");
            // A pending showAd sets onRADLoaded; it fires once here and is cleared, so later loads
            // do not show the ad by themselves.
            if (onRADLoaded != null) {
                onRADLoaded.onResult(null);
                onRADLoaded = null;
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            LogUtil.log(TAG, String.format("广告请求失败，getCode=%s，getDesc=%s，getPlatformCode=%s", adError.getCode(), adError.getDesc(), adError.getPlatformCode()));
            LogUtil.log(TAG,adError.getFullErrorInfo());
            LogUtil.log(TAG,"参考：https://docs.toponad.com/#/zh-cn/android/android_doc/android_errorcode");
            // A failed load only reports its code; an onRADLoaded set by showAd stays in place and
            // fires on the next successful load.
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99201");
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            String adsourceId = adInfo.getAdsourceId();
            double ecpm = adInfo.getEcpm();
            LogUtil.logFormat(TAG, "onRewardedVideoAdPlayStart, adsourceId=%s, ecpm=%s", adsourceId, ecpm);

            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99213");
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            Log.d(TAG, "onRewardedVideoAdPlayEnd");

            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99216");
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
            LogUtil.log(TAG, String.format("广告播放失败，getCode=%s，getDesc=%s，getPlatformCode=%s", adError.getCode(), adError.getDesc(), adError.getPlatformCode()));
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99217");
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            Log.d(TAG, "onRewardedAdClosed");
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99215");
            // Reloading on close keeps an ad ready for the next showAd.
            loadAdWithCallback();
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
            String adsourceId = adInfo.getAdsourceId();
            double ecpm = adInfo.getEcpm();
            LogUtil.logFormat(TAG, "onRewardedVideoAdPlayClicked, adsourceId=%s, ecpm=%s", adsourceId, ecpm+"");
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99214");
        }

        @Override
        public void onReward(ATAdInfo adInfo) {
            // Posts event 200000000 with data "adsourceId,ecpm"; for example, source 123 at ecpm
            // 0.5 gives "123,0.5".
            EventHub.getInstance().post(new EventHub.Event(200000000,String.format("%s,%s",adInfo.getAdsourceId(),adInfo.getEcpm())));
            Log.d(TAG, "onRewardVerify");
            mIOnU3DMsg.onResult("_Ctrl","OnAndroidMsg","99218");
            // The callback comes from the latest showAd. The cooldown is reset only after it
            // returns, so an exception from it skips resetCooldown.
            onRewardOK.onReward();
            AdCounter.resetCooldown(1.0F);
        }
    };

    @Override
    public void showAd(String noStr, RewardCallback onRewardOK) {
        Log.d(TAG, "showAd");
        // The callback and noStr are stored before the null check, so a call made after onDestroy
        // still replaces the earlier callback.
        this.onRewardOK = onRewardOK;
        this.noStr = noStr;
        if (mRewardVideoAd == null) return;
        // isAdReady decides between showing now and loading first.
        if (isLoaded()) {
            mRewardVideoAd.show(activity);
        } else {
            mRewardVideoAd.load();
            // show as soon as the pending load completes
            this.onRADLoaded = (e) -> mRewardVideoAd.show(activity);
        }
    }

    /**
     * Asks the SDK directly whether an ad is ready; init must have run first.
     */
    boolean isLoaded() {
        return mRewardVideoAd.isAdReady();
    }
}
