package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the gift popup.
 */
public class BigAdViewLayout extends NativeAdTemplate {

    public BigAdViewLayout(Context context) {
        super(context, R.layout.ad_big);
    }
}
