package com.brinedor.adloadhelper.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duapps.ad.e_2;
import com.brinedor.adloadhelper.R;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AdUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

/**
 * Wraps one Baidu native ad held either as its own e_2 built from placementId or as an a_2 handed
 * in through setAdData. Every accessor prefers adData when it is set.
 */
public class BaiduNativeAd extends NativeAdBase {

    private String  tag="Brinedor_Ads";

    private e_2        baiduAd      = null;
    private com.duapps.ad.b.a.a_2 adData       = null;
    private ImageLoader imageLoader  = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    private com.duapps.ad.c_2 listener2;

    /**
     * This constructor builds its own e_2. If placementId does not parse as an int, the exception
     * is printed and baiduAd stays null, so load() does nothing.
     */
    public BaiduNativeAd(Context context, int type, AdLoadListener listener, String placementId, long interval) {
        super(context, type, listener, placementId, interval);
        initAd();

    }

    /**
     * This constructor skips initAd, so baiduAd and listener2 stay null. NativeAdList uses it and
     * supplies the content through setAdData.
     */
    public BaiduNativeAd(Context context, int type, String placementId, long interval) {
        super(context, type, null, placementId, interval);
    }

    /**
     * Marks the ad as loaded and stamps loadTime at handoff, so the expiry window starts when the
     * list delivers the ad.
     */
    public void setAdData(com.duapps.ad.b.a.a_2 adData){
        this.adData = adData;
        loadTime    = Calendar.getInstance().getTimeInMillis();
        loaded      = true;
    }

    private void initAd() {
        if (placementId != null) {
            try {
                // Integer.valueOf throws NumberFormatException on a non-numeric id, and the catch
                // below absorbs it.
                baiduAd = new e_2(context, Integer.valueOf(placementId), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // listener2 is built even when construction failed. load() still checks baiduAd before
            // using it.
            listener2 = new com.duapps.ad.c_2() {
                @Override
                public void a(e_2 ad, com.duapps.ad.a_2 error) {
                    Log.d(tag, "du onError: " + error.a());
                    // A failure clears loaded, so isLoaded reports false even after an earlier
                    // good load.
                    loaded = false;
                    if( listener != null ) listener.onAdFailed(BaiduNativeAd.this);
                }

                @Override
                public void a(e_2 ad) {
                    // A success restarts the expiry window.
                    loadTime = Calendar.getInstance().getTimeInMillis();
                    loaded   = true;
                    if( listener != null ) listener.onAdLoaded(BaiduNativeAd.this);
                }

                @Override
                public void b(e_2 ad) {
                    if( listener != null ) listener.onAdClicked(BaiduNativeAd.this);
                }
            };

        }
    }



    @Override
    public void load() {
        // Both calls are skipped when construction failed or AdUtils.canLoadAds refuses. In that
        // case loaded and loadTime are left unchanged.
        if( baiduAd != null && AdUtils.canLoadAds(context) ){
            baiduAd.a(listener2);
            baiduAd.c();
        }
    }

    @Override
    public void destroy() {

        // Clearing baiduAd and listener makes later load() calls no-ops and stops callbacks to the
        // old listener.
        if( baiduAd != null ) {
            baiduAd.d();
            baiduAd    = null;
            listener   = null;
        }

        // An instance may hold both sources, and each is released independently.
        if(adData != null){
            adData.b();
        }

    }

    @Override
    public String getTitle() {
        // An instance filled through setAdData always reads adData, never baiduAd.
        return adData!=null? adData.g() : baiduAd.e();
    }

    @Override
    public String getBody() {
        return adData!=null? adData.f() : baiduAd.f();
    }

    @Override
    public String getCallToAction() {
        return adData!=null? adData.e() : baiduAd.i();
    }

    @Override
    public void loadIcon(ImageView iconView) {

        if(adData!=null){
            imageLoader.displayImage(adData.d(), iconView, displayOptions);
        }else {
            imageLoader.displayImage(baiduAd.g(), iconView, displayOptions);
        }

    }

    @Override
    public void loadMediaView(LinearLayout layout) {
        // Clearing first keeps repeated calls from stacking several cover images.
        layout.removeAllViews();

        ImageView adCoverImage = new ImageView(context);
        adCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover fills the layout in both directions and is cropped, whereas the Facebook media
        // view wraps its height.
        adCoverImage.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if(adData!=null){
            Log.i(tag, "setMediaView mNativeAd.getAdCoverImageUrl()=" + adData.c());
            // These callbacks only log, so a failed image leaves the view empty and AdLoadListener
            // hears nothing.
            imageLoader.displayImage(adData.c(), adCoverImage, displayOptions, new ImageLoadingListener() {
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
            Log.i(tag, "setMediaView mCurrentNativeAd.getImageUrl()=" + baiduAd.h());

            imageLoader.displayImage(baiduAd.h(), adCoverImage, displayOptions, new ImageLoadingListener() {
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

        layout.addView(adCoverImage);
    }

    @Override
    public void registerView(View view) {
        // Any exception from registration is printed and swallowed, so the caller never learns
        // registration failed.
        try {
            if( adData!=null ){
                adData.a(view);
            }else {
                baiduAd.a(view);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void showAdChoice(ImageView adIcon) {
        adIcon.setImageResource( R.drawable.ad_choice );
    }

}
