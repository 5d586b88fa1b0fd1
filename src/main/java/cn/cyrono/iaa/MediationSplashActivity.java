/*
 * Base splash activity. On creation it clears the current config's splash placement id and
 * switches the splash ad off, then has the subclass initialise its SDK.
 */
package cn.cyrono.iaa;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.cyrono.gameframework.ad.AdCfgTo;

public abstract class MediationSplashActivity extends AppCompatActivity {
final String TAG = "MediationSplashActivity";
    private ViewGroup mContainer;
    private FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before initSDK, so initSDK starts with the splash id null and the splash
        // switch off.
        AdCfgTo.curr.setAdSId(null);
        AdCfgTo.curr.setAdSOnOff(false);

        initSDK();

    }

    protected abstract void toGamePlayerActivity(MediationSplashActivity mediationSplashActivity) ;

    public void load(Activity activity, ViewGroup container, String adSId) {}

    protected abstract void initSDK();
}
