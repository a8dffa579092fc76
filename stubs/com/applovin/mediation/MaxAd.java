// Stand-in for AppLovin MAX's loaded-ad description (no ad is ever loaded here).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
