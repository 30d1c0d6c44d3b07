// Stand-in for the Inneractive SDK's video settings (com.inneractive.api.ads.sdk.InneractiveVideoConfig).
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {
    public boolean testAd;

    public InneractiveVideoConfig useTestAd() {
        testAd = true;
        return this;
    }
}
