package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the theme detail screen's banner.
 */
public class BannerAdViewThemeDetail extends NativeAdTemplate {

    public BannerAdViewThemeDetail(Context context) {
        super(context, R.layout.ad_banner);
    }
}
