/*
 * Loads and shows a Kuaishou rewarded video for the mediation SDK's custom reward loader. load
 * resolves the slot id from the service config, requests ads through the Kuaishou load manager and
 * keeps the first one in rewardVideoAd, reporting a price under client bidding. It then wires that
 * ad's playback, click and reward events to the mediation callbacks. isReadyCondition and showAd
 * both read rewardVideoAd, so they only see an ad after a load has succeeded, and a later
 * successful load replaces it. Bid results go to the base class and the lifecycle hooks only log.
 */
package cn.cyrono.iaa.ksBidding;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.cyrono.util.ExecutorUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * rewardedVideo请求器
 */
public class KsRewardVideoLoader extends MediationCustomRewardVideoLoader {

    /**
     * Null until the first successful load; each successful load overwrites it with the first ad
     * of its list.
     */
    private KsRewardVideoAd rewardVideoAd;
    private static final String rewardLogTag = "g";

    // 是否是客户端竞价
    public boolean isClientBidding() {
        // Bidding type 1 counts as client bidding, which decides whether load reports a price with
        // its success.
        return getBiddingType() == 1;
    }
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness check runs as a task handed to ExecutorUtil, and the calling thread waits
        // on its Future.
        Future<MediationConstant.AdIsReadyStatus> results = ExecutorUtil.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (rewardVideoAd != null && rewardVideoAd.isAdEnable()){
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        });
        try {
            // get waits at most 500 ms; a timeout, interruption or task failure throws, and the
            // catch turns it into not ready, as the next line does for a null result.
            MediationConstant.AdIsReadyStatus r = results.get(500, TimeUnit.MILLISECONDS);
            if (r != null) return r;
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(final Context context, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ExecutorUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the load manager is null, the load fails with code -1.
                if (KsAdSDK.getLoadManager() != null) {
                    // The slot id must parse as a long; a value such as "123" works, while a
                    // non-numeric id such as "abc" fails the load with -1 before any request is
                    // made.
                    long id = 0;
                    try {
                        id = Long.parseLong(serviceConfig.getADNNetworkSlotId());
                    } catch (Exception e) {
                        callLoadFail(-1, "fail");
                        return;
                    }
                    KsScene rewardVideoScene = new KsScene.Builder(id).build();
                    KsAdSDK.getLoadManager().loadRewardVideoAd(rewardVideoScene, new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            callLoadFail(i,s);
                        }

                        @Override
                        public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) { }

                        @Override
                        public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                            // Only the first ad of a non-empty list is kept; a null or empty list
                            // fails with -2.
                            if (list != null && list.size() > 0) {
                                rewardVideoAd = list.get(0);
                                // 到这里，代表广告数据已经加载成功，根据接入的平台还有bidding类型，设置信息
                                if (isClientBidding()) { // 是客户端竞价，需要使用发送竞价结果的函数
                                    double eCpm = rewardVideoAd.getECPM();
                                    // Negative eCPM is clamped to zero before being reported as
                                    // the bid, so -1.0 becomes 0 and 7.5 stays 7.5.
                                    double d = eCpm < 0 ? 0 : eCpm;
                                    Log.e(rewardLogTag, "ecpm:"+ d);
                                    callLoadSuccess(d);
                                } else { // 不是客户端竞价，使用正常的加载成功函数
                                    callLoadSuccess();
                                }
                                // The interaction listener is attached only after success has been
                                // reported, and only to the kept ad.
                                rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdClicked() {
                                        callRewardVideoAdClick();
                                    }

                                    @Override
                                    public void onPageDismiss() {
                                        callRewardVideoAdClosed();
                                    }

                                    @Override
                                    public void onRewardVerify() {
                                        // Reward amount and name come from the mediation slot
                                        // config, falling back to 0 and an empty name when adSlot
                                        // or its mediation slot is null.
                                        float rewardAmount = adSlot != null && adSlot.getMediationAdSlot() != null ? adSlot.getMediationAdSlot().getRewardAmount() : 0;
                                        String rewardName = adSlot != null && adSlot.getMediationAdSlot() != null ? adSlot.getMediationAdSlot().getRewardName() : "";
                                        // The item always reports a verified reward and returns
                                        // null custom data.
                                        MediationRewardItem mediationRewardItem = new MediationRewardItem() {
                                            @Override
                                            public float getAmount() {
                                                return rewardAmount;
                                            }

                                            @Override
                                            public String getRewardName() {
                                                return rewardName;
                                            }

                                            @Override
                                            public Map<String, Object> getCustomData() {
                                                return null;
                                            }

                                            @Override
                                            public boolean rewardVerify() {
                                                return true;
                                            }
                                        };
                                        callRewardVideoRewardVerify(mediationRewardItem);
                                    }

                                    @Override
                                    public void onVideoPlayEnd() {
                                        callRewardVideoComplete();
                                    }

                                    @Override
                                    public void onVideoPlayError(int i, int i1) {
                                        callRewardVideoError();
                                    }

                                    @Override
                                    public void onVideoPlayStart() {
                                        // Kuaishou's playback start is what the mediation layer is
                                        // told as the ad show.
                                        callRewardVideoAdShow();
                                    }

                                    @Override
                                    public void onVideoSkipToEnd(long l) {
                                        callRewardVideoSkippedVideo();
                                    }

                                    @Override
                                    public void onExtraRewardVerify(int i) { }

                                    @Override
                                    public void onRewardStepVerify(int i, int i1) { }
                                });
                            } else {
                                callLoadFail(-2, "no data");
                            }
                        }
                    });
                } else {
                    callLoadFail(-1, "ks sdk not init");
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // Requires a prior successful load, as it calls the stored ad directly; null is passed for
        // the show options.
        rewardVideoAd.showRewardVideoAd(activity, null);
    }

    /**
     * 竞价结果回调
     * @param isWin 是否竞胜
     * @param price 胜出价格
     * @param lossCode 竞败原因编号
     * @param extraInfo 额外信息
     */
    @Override
    public void receiveBidResult(boolean isWin, double price, int lossCode, Map<String, Object> extraInfo) {
        // Adds nothing to the base class's handling of the bid outcome.
        super.receiveBidResult(isWin, price, lossCode, extraInfo);
    }

    @Override
    public void onPause() {
        // The lifecycle hooks only log.
        Log.d("TMe custom", "onPause");
    }

    @Override
    public void onResume() {
        Log.d("TMe custom", "onResume");
    }

    @Override
    public void onDestroy() {
        Log.d("TMe custom", "onDestroy");
    }
}
