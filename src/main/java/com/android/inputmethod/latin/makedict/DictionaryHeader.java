/*
 * Wraps a binary dictionary header's attribute map, with nested options holding the map, and reads
 * the locale from it.
 */
package com.android.inputmethod.latin.makedict;

import java.util.Map;

/**
 * The header of a binary dictionary: its attributes (locale, version, ...).
 */
public class DictionaryHeader {
    public final DictionaryOptions options;

    public DictionaryHeader(Map<String, String> attributes) {
        this.options = new DictionaryOptions(attributes);
    }

    public String getLocaleString() {
        // Map.get returns null when there is no "locale" key. Headers from getDictionaryHeader
        // always have that key.
        return options.attributes.get("locale");
    }

    public static class DictionaryOptions {
        public final Map<String, String> attributes;

        public DictionaryOptions(Map<String, String> attributes) {
            this.attributes = attributes;
        }
    }
}
