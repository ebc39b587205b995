package com.brinedor.keyboard.emoji.locksceen;

import android.content.Context;

import com.brinedor.keyboard.emoji.utils.PackageUtils;

/**
 * Looks for other charging lock-screen apps; this app's lock screen shows only when there is none.
 */
public class OtherAppChecker {
    private static final String[] CHARGE_LOCK_APPS = {"com.potoable.battery"};
    private static final OtherAppChecker INSTANCE = new OtherAppChecker();

    public static OtherAppChecker getInstance() {
        return INSTANCE;
    }

    /** True when no other charge-lock app is installed, so this app's lock screen is needed. */
    public boolean isOtherAppExist(Context context) {
        for (String packageName : CHARGE_LOCK_APPS) {
            if (PackageUtils.isAppInstalled(context, packageName)) {
                return false;
            }
        }
        return true;
    }
}
