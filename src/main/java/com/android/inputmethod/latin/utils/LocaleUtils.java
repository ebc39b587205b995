package com.android.inputmethod.latin.utils;

import java.util.Locale;

public class LocaleUtils {

    /** "en_US" to the Locale en-US; language, country and variant are split at '_'. */
    public static Locale constructLocaleFromString(String localeString) {
        String[] parts = localeString.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }
}
