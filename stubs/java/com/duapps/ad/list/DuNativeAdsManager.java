/*
 * Stand-in for the DU ad SDK's list loader: load() loads count stand-in ads for the placement on
 * the main thread.
 */
package com.duapps.ad.list;

import com.duapps.ad.entity.strategy.NativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DuNativeAdsManager {
    private final int placementId;
    private final int count;
    private AdListArrivalListener listener;

    public DuNativeAdsManager(Context context, int placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    /**
     * load() builds count ads locally, with no network request, and always reports them as loaded;
     * the DU SDK's loader fetches its ads from the ad server instead.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<NativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeAd(placementId, i));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
