package com.brinedor.keyboard.emoji.ads;

import android.content.Context;

import com.brinedor.adloadhelper.ads.NativeAdTemplate;
import com.brinedor.emoji.keyboard.R;

/**
 * The native ad template of the lock screen's ad card.
 */
public class BigAdViewInLockSceenYellowIndexLayout extends NativeAdTemplate {

    public BigAdViewInLockSceenYellowIndexLayout(Context context) {
        super(context, R.layout.ad_big);
    }
}
