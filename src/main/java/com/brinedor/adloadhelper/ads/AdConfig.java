package com.brinedor.adloadhelper.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;

/**
 * The ad set-up: which network serves the native ads (Facebook), the Facebook placement for each
 * of the app's placement keys (the key as given), and the interstitial preloaded at most once per
 * interval.
 */
public class AdConfig {
    public static final int AD_TYPE_FACEBOOK = 1;
    private static final AdConfig INSTANCE = new AdConfig();

    private NativeAdBase interstitial;
    private long interstitialLoadTime;

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public int getAdType() {
        return AD_TYPE_FACEBOOK;
    }

    public String getFacebookPlacementId(String key) {
        return key;
    }

    public boolean isAdDisabled(String placementId) {
        return false;
    }

    /** Preloads the interstitial unless one loaded less than intervalMs ago. */
    public void loadInterstitialAd(Context context, String placementId, long intervalMs) {
        long now = System.currentTimeMillis();
        if (interstitial != null && interstitial.isLoaded() && now - interstitialLoadTime < intervalMs) {
            return;
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        interstitial = NativeAdBase.create(context.getApplicationContext(), getAdType(), null, placementId, intervalMs);
        interstitialLoadTime = now;
        interstitial.load();
    }
}
