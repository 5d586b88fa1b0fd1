/*
 * Loads a Kuaishou splash ad for the mediation SDK's custom splash loader and places its view in
 * the host container. load runs on ExecutorUtil, remembers the caller's context, parses the slot
 * id and requests a splash ad. It stores the ad in splashAd and reports success, with a price
 * under client bidding, or failure with a code. isReadyCondition checks the stored ad with a
 * bounded wait. showAd builds the ad's view with the remembered context, wires its events to the
 * splash callbacks and swaps it into the container, so load must succeed before showAd has
 * anything to add.
 */
package cn.cyrono.iaa.ksBidding;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import cn.cyrono.util.ExecutorUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class KsSplashLoader extends MediationCustomSplashLoader {
    /**
     * Written by the load callback and read by isReadyCondition and showAd; null until a non-null
     * ad arrives.
     */
    private KsSplashScreenAd splashAd;
    private static final String splashLogTag = "TTMediationSDK";

    /**
     * Captured at the start of each load task for use when showAd builds the view.
     */
    private Context context;

    // 是否是客户端竞价
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }
    // 是否是服务端竞价
    public boolean isServerBidding() {
        // Bidding type 2 counts as server bidding, as type 1 counts as client bidding.
        return getBiddingType() == 2;
    }
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Future<MediationConstant.AdIsReadyStatus> results = ExecutorUtil.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (splashAd != null && splashAd.isAdEnable()){
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        });
        try {
            // Waits at most 500 ms; a timeout, interruption, task failure or null result all count
            // as not ready.
            MediationConstant.AdIsReadyStatus r = results.get(500, TimeUnit.MILLISECONDS);
            if (r != null) return r;
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(final Context c, final AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Set inside the task, so showAd sees this context only once the task has run.
                context = c;
                if (KsAdSDK.getLoadManager() != null) {
                    long id = 0;
                    try {
                        // A slot id that does not parse as a long, such as "abc", fails with -1
                        // and no request is sent.
                        id = Long.parseLong(serviceConfig.getADNNetworkSlotId());
                    } catch (Exception e) {
                        callLoadFail(-1, "代码位ID不合法");
                        return;
                    }
                    KsScene scene = new KsScene.Builder(id).build();
                    Log.e(splashLogTag, "KsCustomSplashLoader loadSplashScreenAd id:"+id);
                    KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                        @Override
                        public void onError(int i, String s) {
                            Log.e(splashLogTag, "KsCustomSplashLoader onError:"+i+"  s:"+ s);
                            callLoadFail(i, s);
                        }

                        @Override
                        public void onRequestResult(int i) { }

                        @Override
                        public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                            Log.e(splashLogTag, "KsCustomSplashLoader onSplashScreenAdLoad:"+ ksSplashScreenAd);
                            // A null ad fails the load with code -2.
                            if (ksSplashScreenAd != null) {
                                splashAd = ksSplashScreenAd;
                                // 到这里，代表广告数据已经加载成功，根据接入的平台还有bidding类型，设置信息
                                if (isClientBidding()) { // 是客户端竞价，需要使用发送竞价结果的函数
                                    double eCpm = ksSplashScreenAd.getECPM();
                                    // Negative eCPM is clamped to zero, so -2.0 is bid as 0 and
                                    // 8.5 stays 8.5.
                                    double d = eCpm < 0 ? 0 : eCpm;
                                    Log.e(splashLogTag, "ecpm:"+ d);
                                    callLoadSuccess(d);
                                } else { // 不是客户端竞价，使用正常的加载成功函数
                                    callLoadSuccess();
                                }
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
    public void showAd(final ViewGroup container) {
        Log.e(splashLogTag, "KsCustomSplashLoader showAd");
        // The view is built and attached inside a task passed to ExecutorUtil.runThenPost.
        ExecutorUtil.runThenPost(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when no ad has loaded or the container is null.
                if (splashAd != null && container != null){
                    // Uses the application context of the context stored by load, or null when
                    // load has not set one.
                    Context appContext = context == null ? context: context.getApplicationContext();
                    View view = splashAd.getView(appContext, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Log.e(splashLogTag, "KsCustomSplashLoader ks_自定义adaper_onAdClicked");
                            callSplashAdClicked();
                        }

                        // The normal end of the splash maps to dismiss.
                        @Override
                        public void onAdShowEnd() {
                            Log.e(splashLogTag, "KsCustomSplashLoader ks_自定义adaper-onAdShowEnd");
                            callSplashAdDismiss();
                        }

                        // A show error ends the splash as a dismissal, so mediation does not wait on it.
                        @Override
                        public void onAdShowError(int i, String s) {
                            Log.e(splashLogTag, "KsCustomSplashLoader ks_自定义adaper-onAdShowError");
                            callSplashAdDismiss();
                        }

                        @Override
                        public void onAdShowStart() {
                            Log.e(splashLogTag, "KsCustomSplashLoader ks_自定义adaper-onAdShowStart");
                            callSplashAdShow();
                        }

                        @Override
                        public void onSkippedAd() {
                            Log.e(splashLogTag, "KsCustomSplashLoader ks_自定义adaper-onSkippedAd");
                            callSplashAdSkip();
                        }

                        // Download tip dialog events are not forwarded.
                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {

                        }
                    });
                    if (view != null){
                        // An Android view can have only one parent, and addView throws if the
                        // child already has one, so a view still attached elsewhere is detached
                        // first.
                        ViewParent vp = view.getParent();
                        if (vp instanceof ViewGroup){
                            ViewGroup viewParent = (ViewGroup)vp;
                            viewParent.removeView(view);
                        }
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        view.setLayoutParams(params);
                        // The container is cleared so the splash view is its only child and fills
                        // it through the MATCH_PARENT params.
                        container.removeAllViews();
                        container.addView(view);
                    }
                }
            }
        });
    }

}
