/*
 * Shows a subclass's ad at menu moments reported on the event bus: entering the main-menu status,
 * clicking back to the main menu, or an ad opportunity. An attempt is dropped when ad-free is on
 * or when the shared AdCounter cooldown is still running. Clearing the ad container restarts that
 * cooldown.
 */
package cn.cyrono.iaa;

import android.util.Log;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.util.LogUtil;
import cn.cyrono.util.evt.EventHub;

/**
 * Shows the ad on certain bus events, but only when ad-free is off and the shared AdCounter
 * cooldown has expired.
 */
public abstract class CyclicalADBase extends AdFeedMgrBase {
private static final String TAG = "CyclicalADBase";
    private void try2ShowAD(EventHub.Event evt) {
        switch (evt.getCode()) {
            case U3D_Evts.MsgStr_StatusChangeIn:
                // The first data item is the new status name; only T_Statues_MainMenu leads to an
                // attempt, and a null name is ignored.
                String statusName = (String) evt.getData()[0];
                Log.d(TAG, "try2ShowFeedAD.MsgStr_StatusChangeIn.name=" + statusName);
                if (statusName == null) return;
                if (statusName.equals("T_Statues_MainMenu")) {
                    try2ShowAD();
                }
                break;
            case U3D_Evts.UI_Click2MainMenu:
            case U3D_Evts.UI_ADOpportunity:
                Log.d(TAG, "try2ShowFeedAD.UI_ADOpportunity...");
                try2ShowAD();
                break;
        }
    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        if (hasAD(adCfgTo) == false) return false;
        if (evt == null) return false;
        // The attempt runs later on the UI thread, and the method returns false in every case, so
        // the event is never reported as consumed.
        mActivity.runOnUiThread(() -> try2ShowAD(evt));
        return false;
    }



    private void try2ShowAD() {
        if (isAdFree()) {
            LogUtil.log(TAG, "isAdFree,不显示广告");
            return;
        }
        if(AdCounter.isCooldownOver()) {
            Log.d(TAG, "CD完毕，显示广告");
            showAd();
        } else {
            Log.d(TAG, "广告CD中，不显示广告");
        }
    }

    @Override
    protected void ClearAdContainer() {
        super.ClearAdContainer();
        // Each clear restarts the shared cooldown, so the next attempt here waits until AdCounter
        // reports it over.
        AdCounter.resetCooldown(1.0F);
    }


}
