package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the theme grid's and stickers tab's middle slot.
 */
public class AdViewInThemeMiddle extends NativeAdTemplate {

    public AdViewInThemeMiddle(Context context) {
        super(context, R.layout.ad_banner);
    }
}
