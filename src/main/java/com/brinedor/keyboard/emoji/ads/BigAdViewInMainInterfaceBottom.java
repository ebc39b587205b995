package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the theme grid's bottom slot.
 */
public class BigAdViewInMainInterfaceBottom extends NativeAdTemplate {

    public BigAdViewInMainInterfaceBottom(Context context) {
        super(context, R.layout.ad_big);
    }
}
