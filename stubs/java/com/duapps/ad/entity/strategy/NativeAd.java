/*
 * Stand-in for the DU ad SDK's loaded ad data (from the list loader); registering a view and
 * destroying have nothing to do here.
 */
package com.duapps.ad.entity.strategy;

import android.view.View;

public class NativeAd {
    private final int placementId;
    private final int index;

    public NativeAd(int placementId, int index) {
        this.placementId = placementId;
        this.index = index;
    }

    public void registerViewForInteraction(View view) {
    }

    public void destroy() {
    }

    public String getAdCoverImageUrl() {
        return "http://cdn.keyboard.example/ads/cover.png";
    }

    public String getAdIconUrl() {
        return "http://cdn.keyboard.example/ads/icon.png";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public String getAdBody() {
        return "Stand-in ad " + (index + 1) + " for placement " + placementId;
    }

    public String getAdTitle() {
        return "Stand-in ad";
    }
}
