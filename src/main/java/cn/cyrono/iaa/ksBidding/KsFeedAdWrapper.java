/*
 * Adapts a Kuaishou feed ad to the mediation custom native contract as an express ad. The
 * constructor sets the bidding price under client bidding and routes click, show and dislike
 * events to the mediation layer. render builds the feed view from the stored context and reports
 * success or failure, and getExpressView then hands back that view.
 */
package cn.cyrono.iaa.ksBidding;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.kwad.sdk.api.KsFeedAd;

public class KsFeedAdWrapper extends MediationCustomNativeAd {
    private KsFeedAd feedAd;
    private View expressView;
    private static final String nativeLogTag = "j";

    IMediationDislikeCallback dislikeCallback;
    private Context context;

    public KsFeedAdWrapper(Context context, KsFeedAd ksFeedAd ) {
        feedAd = ksFeedAd;
        this.context = context;
        if (isClientBidding()){
            double eCpm = ksFeedAd.getECPM();
            // A negative eCPM is clamped to zero, so -3.5 is bid as 0 while 12.0 stays 12.0.
            double  d = eCpm< 0 ? 0 : eCpm;
            Log.e(nativeLogTag, "ecpm:"+ d);
            //客户端竞价，设置竞价价格
            setBiddingPrice(d);
        }
        // 使用模板Native广告
        setExpressAd(true);
        // 广告事件回调
        feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d(nativeLogTag, "onADClicked");
                callAdClick();
            }

            @Override
            public void onAdShow() {
                Log.d(nativeLogTag, "onADExposed");
                callAdShow();
            }

            @Override
            public void onDislikeClicked() {
                // Dislike clicks are dropped while dislikeCallback is null; otherwise they report
                // index -1 with a fixed reason string.
                if (dislikeCallback != null){
                    dislikeCallback.onSelected(-1, "ks信息流模板dislike接口无关闭原因");
                }
            }

            @Override
            public void onDownloadTipsDialogShow() { }

            @Override
            public void onDownloadTipsDialogDismiss() { }
        });
    }

    @Override
    public View getExpressView() {
        return expressView;
    }
    @Override
    public void render() {
        super.render();
        Log.d(nativeLogTag, "render");
        // A missing ad and a null view both fail with the same code 111, so the code alone does
        // not tell them apart.
        if (feedAd != null) {
            expressView = feedAd.getFeedView(context);
            if (expressView != null){
                //渲染成功。这里没有对模板广告的宽高做设定，直接用的-1和-2，请根据实际情况来进行设定
                callRenderSuccess(-1f,-2f);
            }else {
                //渲染失败
                callRenderFail(null, 111, "render fail");
            }
        }else {
            //渲染失败
            callRenderFail(null, 111, "render fail");
        }
    }

}
