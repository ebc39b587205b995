/*
 * Stand-in for the DU ad SDK's native ad, which no registry serves. It asks no network: load()
 * loads a stand-in ad for the placement on the main thread; a registered view reports clicks.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DuNativeAd {
    private final int placementId;
    private DuAdListener listener;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
        this.placementId = placementId;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(DuNativeAd.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public String getTitle() {
        return "Stand-in ad";
    }

    public String getShortDesc() {
        return "Stand-in ad for placement " + placementId;
    }

    public String getIconUrl() {
        return "http://cdn.keyboard.example/ads/icon.png";
    }

    public String getImageUrl() {
        return "http://cdn.keyboard.example/ads/cover.png";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DuNativeAd.this);
                }
            }
        });
    }
}
