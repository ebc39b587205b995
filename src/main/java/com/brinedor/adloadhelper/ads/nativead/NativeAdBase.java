/*
 * Defines the common shape of every native ad wrapper: shared timing, load status and listener
 * state; static factories that choose a concrete class from the type code; and no-op defaults for
 * subclasses to override. Expiry uses loadTime and interval, both in milliseconds. A single-ad
 * wrapper keeps count at zero and returns null from getAd, while NativeAdList overrides getAd and
 * sets count.
 */
package com.brinedor.adloadhelper.ads.nativead;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.adloadhelper.ads.AdLoadListener;

import java.util.Calendar;

public class NativeAdBase {

    protected Context context;
    /**
     * Milliseconds from Calendar at the last load or timer restart. A value of 0 means never
     * loaded, which makes the first isExpired() call return true for any realistic interval.
     */
    protected long loadTime   = 0;
    protected long interval   = 0;
    protected String  placementId = null;
    protected boolean loaded      = false;
    protected int type            = 0;
    /**
     * Slot count; set only by NativeAdList, so it stays 0 for single-ad wrappers.
     */
    protected int count           = 0;
    protected AdLoadListener listener    = null;

    public NativeAdBase(Context context, int type, AdLoadListener listener, String placementId, long interval) {

        this.interval        = interval;
        this.context     = context;
        this.placementId = placementId;
        loadTime         = 0;
        loaded           = false;
        this.listener    = listener;
        this.type        = type;
    }

    public static NativeAdBase create(Context context, int type, AdLoadListener listener, String placementId, long interval) {
        NativeAdBase ads = null;

        // Any type other than AD_TYPE_FACEBOOK or 2 falls through and returns null, so callers
        // must check the result.
        switch (type){

            case AdConfig.AD_TYPE_FACEBOOK:
            {
                Log.i("NativeAdBase", "createAds: AD_ONLY_FACEBOOK");
                 ads = new FacebookNativeAd(context, type, listener, placementId, interval);
                 break;
            }

            case 2:
            {
                Log.i("NativeAdBase", "createAds: AD_ONLY_BAIDU");
                ads = new BaiduNativeAd(context, type, listener, placementId, interval);
                break;
            }



        }


        return ads;
    }

    public static NativeAdBase createList(Context context, int type, int count, AdLoadListener listener, String placementId, long interval) {
        // type selects the network inside NativeAdList, and count sets how many ads are requested
        // per batch.
        return new NativeAdList(context, type, listener, placementId, interval, count);
    }

    public static NativeAdBase createBaidu(Context context, String placementId, AdLoadListener listener, long interval) {
        // Fixes the type code to 2, the value create() maps to BaiduNativeAd.
        return new BaiduNativeAd(context, 2, listener, placementId, interval);
    }

    public AdLoadListener getListener() { return listener; }

    public void setListener(AdLoadListener listener) { this.listener = listener; }

    public String getPlacementId() { return placementId; }

    public void setInterval(long interval) { this.interval = interval; }

    public long getInterval() { return this.interval; }

    // Moves the load time back so that the ad expires about ten seconds from now.
    public void makeStale() {  loadTime = Calendar.getInstance().getTimeInMillis() - (interval-10*1000); }

    // Returns true once the interval has passed and restarts the interval.
    public boolean isExpired() {
        boolean ret       = false;
        long    timeStamp = Calendar.getInstance().getTimeInMillis();
        // Example: with interval 60000 and loadTime 100000, a call at 160001 returns true and sets
        // loadTime to 160001, so the next true needs another full 60000 ms. After makeStale with
        // the same interval, loadTime sits 50000 ms back, so true comes about 10000 ms later.
        if( timeStamp - loadTime > interval ) {
            ret       = true;
            loadTime = timeStamp;
        }
        return ret;
    }

    public int getCount() { return count; }

    public void destroy() {}

    public void load() { }

    public boolean isLoaded() { return loaded; }

    /**
     * No-op for single ads; NativeAdList overrides it to copy listeners onto another list.
     */
    public void syncWith(NativeAdBase other) { }

    public String getTitle() { return ""; }

    public String getCallToAction() { return ""; }

    public String getBody() { return ""; }

    public void loadIcon(ImageView dest) {}

    public void loadMediaView(LinearLayout dest) {}

    public void registerView(View adChoicesView) {}

    public NativeAdBase getAd(int idx) { return null; }

    public void showAdChoice(ImageView adIcon) {}
}
