// Stand-in for the MobFox SDK's banner listener (com.mobfox.sdk.bannerads.BannerListener), which the
// game's Unity side implements.
package com.mobfox.sdk.bannerads;

public interface BannerListener {
    void onBannerLoaded(Banner banner);
    void onBannerError(Banner banner, String error);
    void onBannerClicked(Banner banner);
}
