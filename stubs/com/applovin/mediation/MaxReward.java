// Stand-in for AppLovin MAX's reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
