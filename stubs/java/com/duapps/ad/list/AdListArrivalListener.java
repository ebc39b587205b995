/*
 * Stand-in for the DU ad SDK's list loader callbacks: loaded, failed.
 */
package com.duapps.ad.list;

import com.duapps.ad.AdError;

import java.util.List;

public interface AdListArrivalListener {
    void onAdLoaded(List list);

    void onAdError(AdError error);
}
