package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the DIY theme editor's banner.
 */
public class BannerAdViewTypeLayout extends NativeAdTemplate {

    public BannerAdViewTypeLayout(Context context) {
        super(context, R.layout.ad_banner);
    }
}
