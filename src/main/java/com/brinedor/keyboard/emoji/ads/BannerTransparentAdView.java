package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the emoji panel's ad row, over the keyboard's background.
 */
public class BannerTransparentAdView extends NativeAdTemplate {

    public BannerTransparentAdView(Context context) {
        super(context, R.layout.ad_banner_transparent);
    }
}
