/* Stand-in for an AppLovin MAX ad: the ad unit it was loaded for. */
package com.applovin.mediation;

public final class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "MaxAd{" + adUnitId + "}";
    }
}
