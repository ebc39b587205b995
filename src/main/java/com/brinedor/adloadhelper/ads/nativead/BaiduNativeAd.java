/*
 * Adapts one Baidu native ad to the NativeAdBase interface, so callers read the title, body, call
 * to action, icon and cover image the same way for every network. The content comes either from a
 * DuNativeAd that this object loads itself or from a NativeAd that NativeAdList pushes in through
 * setAdData. In the DuNativeAd case, the callbacks set loaded and loadTime and forward the result
 * to the AdLoadListener. Icons and cover images are fetched through the shared Universal Image
 * Loader instance with memory and disk caching.
 */
package com.brinedor.adloadhelper.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.brinedor.adloadhelper.R;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AdUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

/**
 * Wraps one Baidu native ad held either as its own DuNativeAd built from placementId or as a
 * NativeAd handed in through setAdData. Every accessor prefers adData when it is set.
 */
public class BaiduNativeAd extends NativeAdBase {

    /**
     * Log tag for every log call in this class, including the image loading callbacks.
     */
    private String  tag="Brinedor_Ads";

    private DuNativeAd baiduAd      = null;
    private NativeAd   adData       = null;
    /**
     * getInstance() returns the process-wide loader, which must have been initialised with a
     * configuration before displayImage runs here, or the library throws.
     */
    private ImageLoader imageLoader  = ImageLoader.getInstance();
    /**
     * Shared by the icon and cover requests, so repeated displays of the same URL are served from
     * the memory or disk cache instead of being downloaded again.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Attached to baiduAd on each load() call, not at construction.
     */
    private DuAdListener duListener;

    /**
     * This constructor builds its own DuNativeAd. If placementId does not parse as an int, the exception
     * is printed and baiduAd stays null, so load() does nothing.
     */
    public BaiduNativeAd(Context context, int type, AdLoadListener listener, String placementId, long interval) {
        super(context, type, listener, placementId, interval);
        initAd();

    }

    /**
     * This constructor skips initAd, so baiduAd and duListener stay null. NativeAdList uses it and
     * supplies the content through setAdData.
     */
    public BaiduNativeAd(Context context, int type, String placementId, long interval) {
        super(context, type, null, placementId, interval);
    }

    /**
     * Marks the wrapper as loaded at once, with loadTime set to now, because the list manager has
     * already fetched adData. No DuAdListener is attached on this path.
     */
    public void setAdData(NativeAd adData){
        this.adData = adData;
        loadTime    = Calendar.getInstance().getTimeInMillis();
        loaded      = true;
    }

    private void initAd() {
        if (placementId != null) {
            try {
                baiduAd = new DuNativeAd(context, Integer.valueOf(placementId), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // duListener is built even when construction failed. load() still checks baiduAd before
            // using it.
            duListener = new DuAdListener() {
                @Override
                public void onError(DuNativeAd ad, AdError error) {
                    Log.d(tag, "du onError: " + error.getErrorMessage());
                    // Clearing loaded makes isLoaded() report false after a failed reload, even if
                    // an earlier load succeeded.
                    loaded = false;
                    if( listener != null ) listener.onAdFailed(BaiduNativeAd.this);
                }

                @Override
                public void onAdLoaded(DuNativeAd ad) {
                    // Restarting loadTime here makes the expiry interval count from the moment
                    // content arrived, not from the load() call.
                    loadTime = Calendar.getInstance().getTimeInMillis();
                    loaded   = true;
                    if( listener != null ) listener.onAdLoaded(BaiduNativeAd.this);
                }

                @Override
                public void onClick(DuNativeAd ad) {
                    if( listener != null ) listener.onAdClicked(BaiduNativeAd.this);
                }
            };

        }
    }



    @Override
    public void load() {
        // A null baiduAd (bad id or after destroy) or canLoadAds returning false makes this a
        // no-op, and no failure callback is sent.
        if( baiduAd != null && AdUtils.canLoadAds(context) ){
            baiduAd.setMobulaAdListener(duListener);
            baiduAd.load();
        }
    }

    @Override
    public void destroy() {

        // Dropping the listener stops late SDK callbacks from reaching the caller. The null check
        // makes a second destroy() harmless for the DuNativeAd part.
        if( baiduAd != null ) {
            baiduAd.destroy();
            baiduAd    = null;
            listener   = null;
        }

        // A wrapper created by NativeAdList owns its adData, so slot replacement and
        // NativeAdList.destroy release the SDK object through this branch.
        if(adData != null){
            adData.destroy();
        }

    }

    @Override
    public String getTitle() {
        // Like the other getters, this reads adData when it is present and baiduAd otherwise, so
        // one of the two must be non-null when it is called.
        return adData!=null? adData.getAdTitle() : baiduAd.getTitle();
    }

    @Override
    public String getBody() {
        // The two SDK types name the same field differently: getAdBody on NativeAd, getShortDesc
        // on DuNativeAd.
        return adData!=null? adData.getAdBody() : baiduAd.getShortDesc();
    }

    @Override
    public String getCallToAction() {
        return adData!=null? adData.getAdCallToAction() : baiduAd.getCallToAction();
    }

    @Override
    public void loadIcon(ImageView iconView) {

        if(adData!=null){
            // displayImage is asynchronous; the view is filled once the download or cache lookup
            // completes.
            imageLoader.displayImage(adData.getAdIconUrl(), iconView, displayOptions);
        }else {
            imageLoader.displayImage(baiduAd.getIconUrl(), iconView, displayOptions);
        }

    }

    @Override
    public void loadMediaView(LinearLayout layout) {
        // Clears earlier children, so repeated calls leave exactly one cover image in the layout.
        layout.removeAllViews();

        ImageView adCoverImage = new ImageView(context);
        adCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT in both directions plus CENTER_CROP fills the whole layout and crops the
        // image edges instead of leaving empty bands.
        adCoverImage.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if(adData!=null){
            Log.i(tag, "setMediaView mNativeAd.getAdCoverImageUrl()=" + adData.getAdCoverImageUrl());
            // This loading listener only logs. A failed download leaves the ImageView empty and is
            // not reported to the AdLoadListener.
            imageLoader.displayImage(adData.getAdCoverImageUrl(), adCoverImage, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    Log.i(tag, "onLoadingStarted3");
                }

                @Override
                public void onLoadingFailed(String s, View v, FailReason failReason) {
                    Log.i(tag, "onLoadingFailed3");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Log.i(tag, "onLoadingComplete3");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.i(tag, "onLoadingCancelled3");
                }
            });
        }else {
            // Same cover request for a self-loaded ad; the numbered log messages tell the two
            // branches apart in the log.
            Log.i(tag, "setMediaView mCurrentNativeAd.getImageUrl()=" + baiduAd.getImageUrl());

            imageLoader.displayImage(baiduAd.getImageUrl(), adCoverImage, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    Log.i(tag, "onLoadingStarted4");
                }

                @Override
                public void onLoadingFailed(String s, View v, FailReason failReason) {
                    Log.i(tag, "onLoadingFailed4");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Log.i(tag, "onLoadingComplete4");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.i(tag, "onLoadingCancelled4");
                }
            });
        }

        // The ImageView is added before its bitmap arrives; the loader fills it in later.
        layout.addView(adCoverImage);
    }

    @Override
    public void registerView(View view) {
        // Any exception from SDK registration is printed and swallowed, so a failure leaves the
        // view unregistered without crashing the caller.
        try {
            if( adData!=null ){
                adData.registerViewForInteraction(view);
            }else {
                baiduAd.registerViewForInteraction(view);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void showAdChoice(ImageView adIcon) {
        // Uses a bundled drawable whichever data source backs this ad.
        adIcon.setImageResource( R.drawable.ad_choice );
    }

}
