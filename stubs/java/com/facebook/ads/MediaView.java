/*
 * Stand-in for the Facebook Audience Network SDK's media view: shows the ad's media as a plain
 * colour.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
        setMinimumHeight((int) (120 * context.getResources().getDisplayMetrics().density));
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
    }
}
