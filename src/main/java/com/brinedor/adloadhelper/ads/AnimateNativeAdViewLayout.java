package com.brinedor.adloadhelper.ads;

import android.content.Context;
import android.view.animation.AlphaAnimation;

/**
 * An ad slot whose ad fades in when it is shown.
 */
public class AnimateNativeAdViewLayout extends NativeAdViewLayout {

    public AnimateNativeAdViewLayout(Context context, NativeAdTemplate template, String placementId, long interval,
                                     AdLoadListener listener) {
        super(context, template, placementId, interval, listener);
    }

    /** loadNow: whether the first ad loads at once, or on the first refreshAd. */
    public AnimateNativeAdViewLayout(Context context, NativeAdTemplate template, String placementId, boolean loadNow,
                                     long interval) {
        super(context, template, placementId, interval, null, loadNow);
    }

    @Override
    protected void onShown() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        template.startAnimation(fadeIn);
    }
}
