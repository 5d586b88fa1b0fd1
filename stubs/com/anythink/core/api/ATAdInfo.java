// Stand-in for the ad SDK's ATAdInfo: which ad source filled an ad and at what eCPM.
package com.anythink.core.api;

public class ATAdInfo {
    private final String adsourceId;
    private final double ecpm;

    public ATAdInfo(String adsourceId, double ecpm) {
        this.adsourceId = adsourceId;
        this.ecpm = ecpm;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "ATAdInfo{adsourceId=" + adsourceId + ", ecpm=" + ecpm + "}";
    }
}
