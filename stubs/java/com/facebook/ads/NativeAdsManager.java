/*
 * Stand-in for the Facebook Audience Network SDK's multi-ad loader: loads count stand-in native
 * ads for the placement and hands them out one by one, or answers "no fill" as NativeAd does.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final LinkedList<NativeAd> ads = new LinkedList<>();
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (NativeAd.noFill) {
                    listener.onAdError(new AdError(1001, "No fill"));
                    return;
                }
                ads.clear();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeAd(context, placementId));
                }
                listener.onAdsLoaded();
            }
        });
    }

    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
