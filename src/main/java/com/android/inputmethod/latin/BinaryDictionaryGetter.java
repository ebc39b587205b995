package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.latin.utils.DictionaryFileUtils;

import java.io.File;
import java.io.IOException;

public class BinaryDictionaryGetter {

    /** A new temporary file beside where the dictionary id ("main:en_US") is installed. */
    public static String getTempFileName(String id, Context context) throws IOException {
        String locale = id.substring(id.indexOf(':') + 1);
        File dir = new File(DictionaryFileUtils.getDictionaryFilePath(id, locale, context)).getParentFile();
        return File.createTempFile("dict", ".tmp", dir).getAbsolutePath();
    }
}
