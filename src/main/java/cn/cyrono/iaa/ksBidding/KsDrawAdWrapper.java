/*
 * Adapts a Kuaishou draw ad to the mediation custom draw-ad contract as an express ad. The
 * constructor copies the ad's interaction type into the base class, and under client bidding also
 * its eCPM. It forwards each Kuaishou click, show and video event to the matching mediation
 * callback. render then fetches the ad's view with the stored application context and reports
 * success with the size given at construction.
 */
package cn.cyrono.iaa.ksBidding;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.draw.MediationCustomDrawAd;
import com.kwad.sdk.api.KsDrawAd;

public class KsDrawAdWrapper extends MediationCustomDrawAd {

    private KsDrawAd drawAd;
    private int width;
    private int height;
    private View expressView;
    private Context appContext;

    private static final String drawLogTag = "i";
    /**
     * w and h are kept only to be reported back unchanged by render.
     */
    public KsDrawAdWrapper(Context context, KsDrawAd ksDrawAd, int w, int h ) {
        drawAd = ksDrawAd;
        width = w;
        height = h;
        // 将快手的交互类型映射为聚合的交互类型
        if (ksDrawAd.getInteractionType() == 1) {
            setInteractionType(4);
        } else if (ksDrawAd.getInteractionType() == 2) {
            setInteractionType(3);
        } else {
            setInteractionType(-1);
        }

        setExpressAd(true);
        // A null context leaves appContext null, and render then passes null to getDrawView.
        if (context != null) appContext = context.getApplicationContext();
        // 使用客户端竞价
        if (isClientBidding()){
            setBiddingPrice(ksDrawAd.getECPM());
        }
        // 广告事件回调
        drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                callAdClick();
            }

            @Override
            public void onAdShow() {
                callAdShow();
            }

            @Override
            public void onVideoPlayStart() { callVideoStart(); }

            @Override
            public void onVideoPlayPause() {
                callVideoPause();
            }

            @Override
            public void onVideoPlayResume() {
                callVideoResume();
            }

            @Override
            public void onVideoPlayEnd() {
                callVideoCompleted();
                Log.d(drawLogTag, "draw Ks --- onVideoPlayEnd。。。。");
            }

            @Override
            public void onVideoPlayError() {
                // Kuaishou gives no detail on playback errors, so a fixed code 9999 and message
                // are reported.
                callVideoError(9999, "error");
                Log.d(drawLogTag, "draw Ks --- onVideoPlayError。。。。");
            }
        });
    }

    @Override
    public View getExpressView() {
        return expressView;
    }

    @Override
    public void render() {
        // getExpressView returns null until this runs, since expressView is only assigned here.
        expressView = drawAd.getDrawView(appContext);
        callRenderSuccess(width, height);
    }

    @Override
    public void onDestroy() {
        drawAd = null;
    }
}
