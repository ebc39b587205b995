package com.brinedor.adloadhelper.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad set-up: which network serves the native ads (Facebook), the Facebook placement
 * for each of the app's placement keys (a key without one shows no ads), and the interstitial
 * preloaded at most once per interval.
 */
public class AdConfig {
    public static final int AD_TYPE_FACEBOOK = 1;
    private static final AdConfig INSTANCE = new AdConfig();

    private final Map<String, String> facebookPlacements = new HashMap<>();
    private NativeAdBase interstitial;
    private long interstitialLoadTime;

    private AdConfig() {
        for (String key : new String[] {"YOUR_PLACEMENT_ID", "YOUR_FB_PLACEMENT_ID", "YOUR_FACEBOOK_PLACEMENT_ID",
                "YOUR_FB_PLACEMENT_ID_MIDDLE", "YOUR_FB_PLACEMENT_ID_BOTTOM", "YOUR_AD_PLACEMENT_ID",
                "FACEBOOK_PLACEMENT_ID", "YOUR_FB_PLACEMENT_ID_LOCK_SCREEN"}) {
            facebookPlacements.put(key, "fb_" + key.toLowerCase());
        }
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public int getAdType() {
        return AD_TYPE_FACEBOOK;
    }

    /** The Facebook placement for one of the app's keys; "" for a key it does not know. */
    public String getFacebookPlacementId(String key) {
        String id = facebookPlacements.get(key);
        return id == null ? "" : id;
    }

    /** A placement with no Facebook placement behind it shows no ads. */
    public boolean isAdDisabled(String placementId) {
        return getFacebookPlacementId(placementId).isEmpty();
    }

    /** Preloads the interstitial unless one was loaded less than intervalMs ago. */
    public void loadInterstitialAd(Context context, String placementId, long intervalMs) {
        long now = System.currentTimeMillis();
        if (interstitial != null && now - interstitialLoadTime < intervalMs) {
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
