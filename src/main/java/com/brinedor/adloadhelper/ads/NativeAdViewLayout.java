package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;

/**
 * An ad slot: loads a native ad for its placement, shows it in its template once loaded, tells
 * the slot's listener, and reloads on refreshAd once the ad is older than its interval.
 */
public class NativeAdViewLayout extends FrameLayout implements AdLoadListener {
    protected final NativeAdTemplate template;
    private final AdLoadListener listener;
    private final NativeAdBase ad;
    private boolean loadSucceeded;

    public NativeAdViewLayout(Context context, NativeAdTemplate template, String placementId, long interval,
                              AdLoadListener listener) {
        this(context, template, placementId, interval, listener, true);
    }

    protected NativeAdViewLayout(Context context, NativeAdTemplate template, String placementId, long interval,
                                 AdLoadListener listener, boolean loadNow) {
        super(context);
        this.template = template;
        this.listener = listener;
        template.setVisibility(View.GONE);
        addView(template);
        ad = NativeAdBase.create(context, AdConfig.getInstance().getAdType(), this, placementId, interval);
        if (loadNow) {
            refreshAd();
        }
    }

    /** Loads the ad again when its interval has passed (at once the first time). */
    public void refreshAd() {
        if (ad.isExpired()) {
            ad.load();
        }
    }

    public boolean getIsLoadSuccessed() {
        return loadSucceeded;
    }

    @Override
    public void onAdLoaded(NativeAdBase loaded) {
        loadSucceeded = true;
        template.bind(loaded);
        template.setVisibility(View.VISIBLE);
        onShown();
        if (listener != null) {
            listener.onAdLoaded(loaded);
        }
    }

    /** Called when an ad has just been put on show. */
    protected void onShown() {
    }

    @Override
    public void onAdFailed(NativeAdBase failed) {
        loadSucceeded = false;
        if (listener != null) {
            listener.onAdFailed(failed);
        }
    }

    @Override
    public void onAdClicked(NativeAdBase clicked) {
        if (listener != null) {
            listener.onAdClicked(clicked);
        }
    }
}
