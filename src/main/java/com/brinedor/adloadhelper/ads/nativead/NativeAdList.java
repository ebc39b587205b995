/*
 * Loads a batch of native ads from one network through that network's ads manager and exposes them
 * by slot index. The constructor runs initAds, which chooses the manager from type and installs a
 * callback. That callback wraps each delivered ad in a FacebookNativeAd or BaiduNativeAd, stores
 * it in adsByIndex and destroys the wrapper the slot held before. Success or failure is reported
 * once per batch to the list's own listener. The per-slot wrappers start without a listener until
 * syncWith gives them one.
 */
package com.brinedor.adloadhelper.ads.nativead;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AdUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdList extends NativeAdBase {

    private static final String TAG = NativeAdList.class.getSimpleName();

    /**
     * Keys are slot numbers written in order from 0 upward, which lets getAd use size() as its
     * bound.
     */
    private HashMap<Integer, NativeAdBase> adsByIndex = new HashMap<Integer, NativeAdBase>();
    private NativeAdsManager facebookManager = null;
    private com.duapps.ad.list.DuNativeAdsManager baiduLoader = null;

    public NativeAdList(Context context, int type, AdLoadListener listener, String placementId, long interval, int count) {
        super(context,  type,listener,  placementId,  interval);
        // Stored before initAds runs, so getCount() and syncWith see the slot count.
        this.count = count;

        initAds(count);
    }

    public void initAds(final int count){
        // A type matching neither case leaves both managers null, so load() does nothing and no
        // callback ever fires.
        switch (type){

            case AdConfig.AD_TYPE_FACEBOOK:
            {
                facebookManager = new NativeAdsManager(context, placementId, count);

                facebookManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // Slots 0 to count-1 are overwritten on every successful load, and the
                        // ads they held are destroyed.
                        for(int i = 0; i < count; ++i) {
                            NativeAd ad              = facebookManager.nextNativeAd();
                            // Each slot wrapper uses the listener-less constructor, so it reports
                            // nothing until syncWith or setListener assigns a listener.
                            FacebookNativeAd adModel = new FacebookNativeAd(context, type, placementId, interval);
                            adModel.setNativeAd(ad);
                            NativeAdBase replaced = adsByIndex.put(i, adModel);
                            if( replaced != null ) replaced.destroy();
                        }
                        // Reset after the batch is stored, so isExpired() on the list measures
                        // from delivery.
                        loadTime = Calendar.getInstance().getTimeInMillis();

                        if( listener != null ) listener.onAdLoaded(NativeAdList.this);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                        if( listener != null ) listener.onAdFailed(NativeAdList.this);
                    }

                });

            }
            break;

            case 2:
            {
                Log.d(TAG, "initAllNativeAds: LOADBAIDU");
                // Integer.valueOf is not guarded here, so a non-numeric placementId throws
                // NumberFormatException out of the constructor.
                baiduLoader = new com.duapps.ad.list.DuNativeAdsManager(context, Integer.valueOf(placementId), count);
                com.duapps.ad.list.AdListArrivalListener adListener = new com.duapps.ad.list.AdListArrivalListener() {
                    @Override
                    public void onAdLoaded(List list) {

                        Log.d(TAG, "initAllNativeAds: onAdLoaded");

                        // Only list.size() slots are written, so higher slots keep older wrappers.
                        // Example: a 5-ad batch followed by a 3-ad batch leaves slots 3 and 4 from
                        // the first batch.
                        for(int i=0; i<list.size();i++){

                            com.duapps.ad.entity.strategy.NativeAd adData = (com.duapps.ad.entity.strategy.NativeAd) list.get(i);

                            BaiduNativeAd baiduAd  = new BaiduNativeAd(context, type, placementId, interval);
                            baiduAd.setAdData(adData);
                            NativeAdBase replaced = adsByIndex.put(i, baiduAd);
                            if( replaced != null ) replaced.destroy();
                        }


                        loadTime = Calendar.getInstance().getTimeInMillis();

                        if( listener != null ) listener.onAdLoaded(NativeAdList.this);
                    }

                    @Override
                    public void onAdError(com.duapps.ad.AdError error) {
                        if( listener != null ) listener.onAdFailed(NativeAdList.this);
                    }
                };

                baiduLoader.setListener(adListener);
            }
            break;

        }
    }

    @Override
    public void load() {
        if( AdUtils.canLoadAds(context)){
            if( facebookManager != null ) { facebookManager.loadAds(); }
            if( baiduLoader != null ){ baiduLoader.load(); }

            // Set when the request is made and again in the success callback, so even a failed
            // load restarts the expiry interval.
            loadTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public NativeAdBase getAd(int idx) {

        // An index at or past the number of filled slots returns null; a negative index also
        // yields null because no such key exists.
        if( idx >= adsByIndex.size() ) return null;

        return adsByIndex.get(idx);
    }

    @Override
    public void syncWith(NativeAdBase other) {
        // other must be a NativeAdList, or the cast throws ClassCastException. Listeners are
        // copied slot by slot onto other's wrappers for this list's getCount() slots, skipping any
        // slot that is empty on either side.
        NativeAdList otherList = (NativeAdList)other;
        for(int i=0; i<getCount(); ++i) {
            NativeAdBase thisAd  = this.getAd(i);
            NativeAdBase otherAd = otherList.getAd(i);

            if( thisAd != null && otherAd != null )
                otherAd.setListener( thisAd.getListener() );
        }
    }

    @Override
    public void destroy() {
        for(Map.Entry<Integer, NativeAdBase> entry : adsByIndex.entrySet() ) {
            NativeAdBase ad = entry.getValue();
            // Each wrapper is destroyed before the map is cleared, which releases its network's ad
            // object.
            ad.destroy();
        }
        adsByIndex.clear();

        if( facebookManager != null ){
            // The Facebook manager only loses its listener, so a late callback no longer writes
            // into adsByIndex.
            facebookManager.setListener(null);
        }

        if( baiduLoader != null ){
            baiduLoader.setListener(null);
            // The Baidu loader is destroyed and nulled, so later load() calls skip it.
            baiduLoader.destroy();
            baiduLoader = null;
        }

    }

    @Override
    public void setInterval(long interval) {
        // Pushes the new interval to every current slot. Wrappers created later receive the list's
        // updated interval through their constructor.
        for(Map.Entry<Integer, NativeAdBase> entry : adsByIndex.entrySet() ) {
            NativeAdBase ad = entry.getValue();
            ad.setInterval(interval);
        }
        this.interval = interval;
    }
}
