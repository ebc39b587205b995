package com.brinedor.keyboard.emoji.utils;

/**
 * Values shared between the app screens and the keyboard.
 */
public class ShareConstants {
    /** Boolean extra: MainActivity opens with its drawer open. */
    public static final String EXTRA_OPEN_DRAWER = "extra_open_drawer";

    /** True while the gift popup's ad is on screen. */
    public static boolean isAdPopupShowing = false;

    /** Package of the app the keyboard is typing into; the keyboard sets it on each start. */
    public static String currentPackageName = "";
}
