/*
 * Manages one native feed ad slot through ATNative. init creates the ATNative for the config's
 * native id and requests an ad at once, while loadAd sets the size extras and requests again.
 * showAd takes the ready ad and destroys the previously held NativeAd. It attaches an
 * ATNativeAdView to the feed container, renders express ads and makes the container visible
 * through the base class. Container clicks in the base class clear the container and call
 * loadAdWithCallback, and the view is recreated on the next showAd.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.StringResultCallback;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息流广告
 */
public class AdFeedMgr extends AdFeedMgrBase {

    private static final String TAG = AdFeedMgr.class.getSimpleName();
    /**
     * The ad currently bound to the view; it is destroyed when replaced in showAd or in onDestroy.
     */
    NativeAd mNativeAd;
    ATNativeAdView mATNativeAdView;
    ATNative atNative;
    /**
     * Computed in loadAd: the full screen width in px and 340 dp converted to px, for example 1020
     * px at density 3.0.
     */
    int adViewWidth;
    int adViewHeight;

    private StringResultCallback onU3DMsg;

    @Override
    public void init(AdCfgTo adCfgTo, Activity activity, RelativeLayout feedContainer) {
        // super runs first so that adCfgTo, mActivity and the container are set; the load listener
        // only logs, so nothing appears until showAd is called.
        super.init(adCfgTo, activity, feedContainer);

        atNative = new ATNative(activity, adCfgTo.getAdNId(), new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i(TAG, "onNativeAdLoaded");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i(TAG, "onNativeAdLoadFail:" + adError.getFullErrorInfo());
            }
        });

        atNative.makeAdRequest();

    }

    @Override
    public void showAd() {
        // Does nothing before init has created the loader.
        if (atNative == null) {
            return;
        }

        // Returns without requesting anything when no ad is ready, so the caller must trigger a
        // load separately.
        if (!atNative.checkAdStatus().isReady()) {
            return;
        }

        // A close or a click clears the container, so the view is built and added again then.
        if (mATNativeAdView == null || mATNativeAdView.getParent() == null) {
            mATNativeAdView = new ATNativeAdView(mActivity);
            mFeedContainer.addView(mATNativeAdView);
        }

        NativeAd nativeAd = atNative.getNativeAd();


        if (nativeAd != null) {
            if (mNativeAd != null) {
                // The old ad is destroyed before the new one takes its place, so only one NativeAd
                // is held at a time.
                mNativeAd.destory();
            }
            mNativeAd = nativeAd; //更新新取的广告

            // The event listener only logs; impressions and clicks do not change any state here.
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + atAdInfo.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                    Log.i(TAG, "native ad onAdClicked:\n" + atAdInfo.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });

            // 模板渲染的广告先渲染到容器并显示
            if (mNativeAd.isNativeExpress()) {
                // Express ads are rendered into the view and then shown; for other ads the
                // container's visibility is left as it was.
                mNativeAd.renderAdContainer(mATNativeAdView, mFeedContainer);
                showADContainer();
            }

            // prepare is called for both express and other ads, using the same view.
            mNativeAd.prepare(mATNativeAdView, null);
        }
    }

    @Override
    public void loadAdWithCallback(boolean view) {
        // Always delegates to loadAd.
        loadAd();
    }

    private void loadAd() {
        Log.i(TAG, "loadAd...");

        adViewWidth = UIUtils.getScreenWidthInPx(mActivity);
        adViewHeight = UIUtils.dp2px(mActivity, 340);
        // The loader is recreated here only when init has not created one.
        if (atNative == null) {
            atNative = new ATNative(mActivity, adCfgTo.getAdNId(), new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.i(TAG, "onNativeAdLoaded");
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i(TAG, "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                }
            });


            if (mNativeAd != null) mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdCloseButtonClick");
                    // A close-button click clears and hides the container, then requests a
                    // replacement ad.
                    ClearAdContainer();
                    loadAdWithCallback(false);
                }
            });
        }

        // The size extras are set again before every request, so the latest computed width and
        // height are sent.
        Map<String, Object> map = new HashMap<>();
        map.put("key_width", adViewWidth);
        map.put("key_height", adViewHeight);
        atNative.setLocalExtra(map);

        atNative.makeAdRequest();
    }

    @Override
    public void onDestroy() {
        // Hides and empties the container before releasing the held ad.
        ClearAdContainer();
        if (mNativeAd != null) {
            mNativeAd.destory();
        }
    }
}
