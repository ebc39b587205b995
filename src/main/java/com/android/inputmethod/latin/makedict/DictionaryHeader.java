package com.android.inputmethod.latin.makedict;

import java.util.Map;

/**
 * The header of a binary dictionary: its format version and its attributes (locale, version, ...).
 */
public class DictionaryHeader {
    public final int version;
    public final DictionaryOptions options;

    public DictionaryHeader(int version, Map<String, String> attributes) {
        this.version = version;
        this.options = new DictionaryOptions(attributes);
    }

    public String getLocaleString() {
        return options.attributes.get("locale");
    }

    public static class DictionaryOptions {
        public final Map<String, String> attributes;

        public DictionaryOptions(Map<String, String> attributes) {
            this.attributes = attributes;
        }
    }
}
