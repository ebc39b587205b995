package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class DialogThemes {

    /** A context with the alert dialog theme, so dialogs shown from the keyboard are styled. */
    public static Context getDialogThemeContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
