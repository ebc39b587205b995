package com.brinedor.keyboard.emoji.locksceen;

import android.content.Context;

/**
 * Estimates the hours left to a full battery: the remaining percent at a charging rate, slower
 * over USB than from a charger, and slower again past 80% (the continuous and trickle stages).
 */
public class ChargeTimeEstimator {
    private static final double AC_PERCENT_PER_HOUR = 50;
    private static final double USB_PERCENT_PER_HOUR = 20;
    private static ChargeTimeEstimator instance;

    private ChargeTimeEstimator() {
    }

    public static synchronized ChargeTimeEstimator getInstance(Context context) {
        if (instance == null) {
            instance = new ChargeTimeEstimator();
        }
        return instance;
    }

    public double estimateHours(int level, boolean usbCharge) {
        double rate = usbCharge ? USB_PERCENT_PER_HOUR : AC_PERCENT_PER_HOUR;
        int clamped = Math.max(0, Math.min(100, level));
        double fast = Math.max(0, 80 - clamped);
        double slow = 100 - clamped - fast;
        return fast / rate + slow / (rate / 2);
    }
}
