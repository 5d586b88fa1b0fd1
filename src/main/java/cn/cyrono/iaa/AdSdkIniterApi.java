/*
 * Contract for the ad SDK entry point: it sets up ads in the given containers, records player
 * details, loads and shows reward videos with a callback on reward, and forwards pause and
 * permission results.
 */
package cn.cyrono.iaa;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public interface AdSdkIniterApi {
    void initAds(FrameLayout unityContainer, RelativeLayout adContainer, FrameLayout bannerContainer);

    void setUserInfo(int gameRoleLevel, String gameRoleId, Boolean isMale, String channel);

    void showRewardVideo(String scene, RewardAd.RewardCallback onRewardOK);

    void loadRewardVideo();

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
