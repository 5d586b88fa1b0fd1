/*
 * Manages one banner ad view inside a host FrameLayout, driven by the Show_B_AD and Hide_B_AD
 * events from the event bus. init must run first, because every later call uses the activity,
 * config and container it stores. A show rebuilds the banner on the UI thread, sized to the
 * container's current pixel size. A hide removes every view from the container and destroys the
 * banner. The SDK listener moves mBannerStatus through LOADED, SHOWING or NONE, after a load sets
 * LOADING and a hide sets DESTROYED.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class BannerMgr implements AdUnit<AdCfgTo> {
private static final String TAG = "BannerMgr";
    Activity activity;
    ATBannerView mBannerView;
    AdCfgTo adCfgTo;

    FrameLayout container;
    @Override
    public void init(AdCfgTo adCfgTo, Activity activity, FrameLayout container) {
        this.activity = activity;
        this.adCfgTo = adCfgTo;
        this.container = container;
    }

    /**
     * Android reports 0 for a container that has not been laid out yet, so the requested size
     * depends on when the show event arrives.
     */
    private int GetPX_W(FrameLayout container) {
    return container.getWidth();
}
    private int GetPX_H(FrameLayout container) {
    return container.getHeight();
}

    @Override
    public void loadAdWithCallback() {
        activity.runOnUiThread(() -> {
            // The banner of an earlier start is taken out and destroyed before a new one is built.
            if (mBannerView != null) {
                container.removeView(mBannerView);
                mBannerView.destroy();
            }
            mBannerView = new ATBannerView(activity);
            mBannerView.setPlacementId(adCfgTo.getAdBId());
            final int width = GetPX_W(container);
            final int height = GetPX_H(container);
            // The same width and height go both to the SDK's local extras and to the layout
            // params, so the requested ad size matches the space the view takes; a 1080 by 300
            // container gives key_width 1080 and key_height 300.
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", width);
            localMap.put("key_height", height);

            //important!
            mBannerView.setLocalExtra(localMap);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            mBannerView.setLayoutParams(layoutParams);
            mBannerView.setBannerAdListener(mATBannerListener);
            // Every call adds a new view, in place of the earlier banner removed above.
            container.addView(mBannerView);
            LogUtil.log(TAG, "loadAdWithCallback");
            mBannerView.loadAd();
            // LOADING is set right after the request is issued; the listener later replaces it
            // with LOADED, SHOWING or NONE.
            setStatus(BannerStatus.LOADING);
        });
    }

    /**
     * true starts a fresh load, which also replaces any existing banner; false tears the banner
     * down. Both paths post their work to the UI thread.
     */
    public void enableAD(boolean b) {
        LogUtil.log(TAG, "enableAD:" + b + " mBannerStatus:" + this.mBannerStatus
                + " container:" + container + " mBannerView:" + mBannerView);
        if(b) loadAdWithCallback();
        else Destroy();
    }

    @Override
    public void showAd() {

    }

    /**
     * One-shot hook: onBannerLoaded runs it once and sets it back to null, so a later load does
     * not repeat it.
     */
    Runnable onLoaded = null;
    @Override
    public void onDestroy() {
        Destroy();
    }

    /**
     * The status becomes DESTROYED even when no banner exists. removeAllViews clears every child
     * of the container, not only the banner.
     */
    private void Destroy() {
        activity.runOnUiThread(() -> {
            setStatus(BannerStatus.DESTROYED);
            if (this.container != null && mBannerView != null) {
                this.container.removeAllViews();
                mBannerView.destroy();
            }
        });
    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        // With an empty banner placement id, both events return false and the banner is left
        // untouched.
        if (TextUtils.isEmpty(adCfgTo.getAdBId())) return false;
        // Both show and hide report the event as handled by returning true.
        switch (evt.getCode()) {
            case U3D_Evts.Show_B_AD://全屏Banner广告启动
                if (mBannerStatus == BannerStatus.NONE) {
                    enableAD(true);
                } else {
                    enableAD(true);
                }
                return true;

            case U3D_Evts.Hide_B_AD:
                enableAD(false);
                return true;

            default: return false;
        }
    }
    /**
     * These callbacks only update the status, log and post to the bus; none of them starts a new
     * load.
     */
    ATBannerListener mATBannerListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            setStatus(BannerStatus.LOADED);
            if (onLoaded != null) {
                onLoaded.run(); onLoaded = null;
            }
        }

        @Override
        public void onBannerFailed(AdError adError) {
            if (adError != null) Log.e(TAG, "onBannerFailed:" + adError.getFullErrorInfo());
            // A failed load returns the status to NONE, and the next Show_B_AD builds a new view.
            setStatus(BannerStatus.NONE);
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            Log.d(TAG, "onBannerShow:"+entity.toString());
            setStatus(BannerStatus.SHOWING);
            // Every impression broadcasts Success_B_AD on the event bus.
            EventHub.getInstance().post(new EventHub.Event(U3D_Evts.Success_B_AD));
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            // The banner is detached from its parent but not destroyed, and the status does not
            // change; the next load destroys it before building a new one.
            if (mBannerView != null && mBannerView.getParent() != null) {
                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
            }
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            // A failed auto-refresh is only logged; the status stays as it was.
            if (adError != null) Log.e(TAG, "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
        }
    };

    enum BannerStatus {
        NONE, LOADING, LOADED, SHOWING, DESTROYED
    }
    /**
     * Null until the first load or hide calls setStatus.
     */
    BannerStatus mBannerStatus;
    private void print(BannerStatus r) {
        LogUtil.log(TAG, "BannerStatus:" + r);
    }
    /**
     * Every status change is logged through print.
     */
    private void setStatus(BannerStatus mBannerStatus) {
        this.mBannerStatus = mBannerStatus;
        print(mBannerStatus);
    }
}
