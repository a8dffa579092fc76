// Stand-in for Amazon APS's bid request: no bidder is reachable, so every request fails.
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError());
    }
}
