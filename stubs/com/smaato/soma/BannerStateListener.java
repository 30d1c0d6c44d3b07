// Stand-in for the Smaato SOMA SDK's banner state listener (com.smaato.soma.BannerStateListener),
// which the game's Unity side implements.
package com.smaato.soma;

public interface BannerStateListener {
    void onLandingPageOpened(BannerView banner);
}
