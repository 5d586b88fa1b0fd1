/*
 * Keeps an idle-ads flag that the bus events IdleAdsModel_Start and IdleAdsModel_End set and
 * clear. Subclasses are told of each switch through OnModelChange, which is called with the new
 * value. Both events are ignored until setContainerIdleAds supplies a non-null container.
 */
package cn.cyrono.iaa;

import android.widget.FrameLayout;

import cn.cyrono.gameframework.U3D_Evts;
import cn.cyrono.gameframework.ad.AdCfgTo;
import cn.cyrono.util.evt.EventHub;

/**
 * Tracks idle-ads mode, which is switched on by IdleAdsModel_Start and off by IdleAdsModel_End.
 * Subclasses react in OnModelChange.
 */
public abstract class IdleAdsBase implements AdUnit<AdCfgTo> {

    /************************IdleAd  START *********************************/
    boolean isIdleAdsModel = false;
    FrameLayout containerIdleAds;
    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        // With no container set, both events return false and the flag stays unchanged.
        if (containerIdleAds == null) return false;
        switch (evt.getCode()) {
            case U3D_Evts.IdleAdsModel_Start:
                isIdleAdsModel = true;
                OnModelChange(true);
                return true;

            case U3D_Evts.IdleAdsModel_End:
                isIdleAdsModel = false;
                OnModelChange(false);
                return true;
        }
        return false;
    }

    /**
     * Empty by default; it is called after the flag is updated, with the new value.
     */
    protected void OnModelChange(boolean b) {
    }

    public boolean isIdleAdsModel() {
        return isIdleAdsModel;
    }
    public void setContainerIdleAds(FrameLayout container) {
        this.containerIdleAds = container;
    }
    /************************IdleAd END *********************************/
}
