/*
 * Checks this app's input method against the system: the enabled list through InputMethodManager,
 * and the current one through secure settings.
 */
package com.android.inputmethod.latin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Whether this app's input method is enabled in the system list, and whether it is the current one.
 */
public class ImeUtils {

    /**
     * Matches by package name alone, so any input method in this app counts. An empty enabled list
     * gives false.
     */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeSelected(Context context, InputMethodManager imm) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // DEFAULT_INPUT_METHOD holds a flattened component name: package, slash, class. A null
        // setting or an unparsable string gives a null component, and the result is false.
        ComponentName component = current == null ? null : ComponentName.unflattenFromString(current);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
