// Stand-in for the Smaato SOMA SDK's load listener (com.smaato.soma.AdListenerInterface).
package com.smaato.soma;

public interface AdListenerInterface {
    /** errorMessage is null when an ad was received. */
    void onReceiveAd(BannerView banner, String errorMessage);
}
