// Stand-in for Amazon APS's ad slot size; the interstitial size names only its slot.
package com.amazon.device.ads;

public class DTBAdSize {
    private final String slotUuid;

    DTBAdSize(String slotUuid) {
        this.slotUuid = slotUuid;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(slotUuid);
        }
    }
}
