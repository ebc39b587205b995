package com.brinedor.adloadhelper.ads;

import android.content.Context;

import com.brinedor.keyboard.emoji.utils.NetworkUtils;

/**
 * The gate before every ad request.
 */
public class AdUtils {

    /** Ads load only over a working network connection. */
    public static boolean canLoadAds(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
