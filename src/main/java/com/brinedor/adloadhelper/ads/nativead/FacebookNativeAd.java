/*
 * Adapts a Facebook Audience Network NativeAd to NativeAdBase. A wrapper built with a listener
 * creates its own NativeAd, from an id mapped through AdConfig, and fetches it on load(). A
 * wrapper built without one receives an already loaded NativeAd from NativeAdList through
 * setNativeAd. Either way, an AdListener updates loaded and loadTime and forwards the result to
 * whatever listener the field holds when the callback fires, so a listener set later by syncWith
 * still receives clicks.
 */
package com.brinedor.adloadhelper.ads.nativead;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.brinedor.adloadhelper.R;
import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AdUtils;

import java.util.Calendar;

public class FacebookNativeAd extends NativeAdBase {

    /**
     * The one SDK object behind every getter. It is null before setNativeAd on the list
     * constructor path and after destroy().
     */
    private NativeAd nativeAd;

    public FacebookNativeAd(Context context, int type, AdLoadListener listener, String placementId, long interval) {
        super(context,  type, listener,  placementId,  interval);
        initAd();
    }

    public FacebookNativeAd(Context context, int type, String placementId, long interval) {
        super(context,  type, null,  placementId,  interval);
    }

    /**
     * nativeAd must be non-null, since a listener is attached to it straight away. It is marked
     * loaded immediately because NativeAdsManager has already loaded it.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd   = nativeAd;
        loadTime    = Calendar.getInstance().getTimeInMillis();
        loaded      = true;
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("FbNativeAd", "onError: " + adError.getErrorMessage());
                // Resetting loaded keeps isLoaded() in line with the latest result rather than the
                // first success.
                loaded = false;
                if( listener != null ) listener.onAdFailed(FacebookNativeAd.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loadTime = Calendar.getInstance().getTimeInMillis();
                loaded   = true;
                if( listener != null ) listener.onAdLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if( listener != null ) listener.onAdClicked(FacebookNativeAd.this);
            }
        });
    }

    private void initAd() {
        if (placementId != null) {
            // The raw placementId is translated by AdConfig before it reaches the SDK. The list
            // path passes placementId to NativeAdsManager unchanged.
            nativeAd = new NativeAd(context, AdConfig.getInstance().getFacebookPlacementId(placementId));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.i("FbNativeAd", "onError Message: " + adError.getErrorMessage());
                    Log.i("FbNativeAd", "fb onError code: " + adError.getErrorCode());

                    loaded = false;
                    if( listener != null ) listener.onAdFailed(FacebookNativeAd.this);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i("FbNativeAd", "fb onAdLoaded：" + nativeAd.getAdTitle());
                    loadTime = Calendar.getInstance().getTimeInMillis();
                    loaded   = true;
                    if( listener != null ) listener.onAdLoaded(FacebookNativeAd.this);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.i("FbNativeAd", "onAdClicked--mCurrentListener is null:" + (listener == null));
                    if( listener != null ) listener.onAdClicked(FacebookNativeAd.this);
                }
            });
        }

    }

    @Override
    public void load() {
        // Does nothing when canLoadAds is false or after destroy(), and sends no failure callback
        // in that case.
        if( AdUtils.canLoadAds(context) && nativeAd != null ) {
            Log.i("FbNativeAd", "loadAds");
            nativeAd.loadAd();
        }
    }

    @Override
    public void destroy() {

        // The null check makes repeated destroy() calls harmless. The wrapper must not be used
        // afterwards, because the getters read nativeAd without a check.
        if( nativeAd != null ) {
            nativeAd.destroy();
            nativeAd   = null;
            listener   = null;
        }
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBody();
    }

    @Override
    public void loadIcon(ImageView iconView) {
        // The SDK's static helper downloads and sets the icon, so no separate image loader or
        // cache is involved here.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
    }

    @Override
    public void loadMediaView(LinearLayout layout) {
        layout.removeAllViews();
        MediaView adCoverMedia = new MediaView(context);
        // Width fills the layout while the height follows the MediaView's own measurement.
        adCoverMedia.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Binding the NativeAd is what gives the MediaView its content.
        adCoverMedia.setNativeAd(nativeAd);
        layout.addView(adCoverMedia);
    }

    @Override
    public void registerView(View adChoicesView) {
        // Registers the given view with the SDK, which then reports clicks on it through
        // onAdClicked.
        nativeAd.registerViewForInteraction(adChoicesView);
    }

    @Override
    public void showAdChoice(ImageView adIcon) {
        adIcon.setImageResource( R.drawable.ad_choice );
    }

}
