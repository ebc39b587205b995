package com.brinedor.adloadhelper.ads;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;

/**
 * What an ad slot hears from its ad: loaded, failed, clicked.
 */
public interface AdLoadListener {
    void onAdLoaded(NativeAdBase ad);

    void onAdFailed(NativeAdBase ad);

    void onAdClicked(NativeAdBase ad);
}
