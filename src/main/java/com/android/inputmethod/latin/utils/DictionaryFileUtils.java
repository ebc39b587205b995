package com.android.inputmethod.latin.utils;

import android.content.Context;

import com.android.inputmethod.latin.makedict.DictionaryHeader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binary dictionary files: reading a file's header, and where a dictionary is installed.
 * A header is the magic number 0x9BC13AFE, a format version (2 bytes, 2 or more), option flags
 * (2 bytes), the header size (4 bytes), then key and value strings up to that size; a string's
 * characters are one byte each (0x20-0xFF) or three bytes (a code point whose first byte is below
 * 0x1F), and 0x1F ends it.
 */
public class DictionaryFileUtils {
    private static final int MAGIC = 0x9BC13AFE;
    private static final int TERMINATOR = 0x1F;

    /** The file's header, or null when it is not a readable dictionary with a locale. */
    public static DictionaryHeader getDictionaryHeader(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readInt() != MAGIC) {
                return null;
            }
            int version = in.readUnsignedShort();
            in.readUnsignedShort();
            int headerSize = in.readInt();
            if (version < 2 || headerSize < 12 || headerSize > file.length()) {
                return null;
            }
            int[] position = {12};
            Map<String, String> attributes = new LinkedHashMap<>();
            while (position[0] < headerSize) {
                String key = readString(in, position);
                attributes.put(key, readString(in, position));
            }
            return attributes.containsKey("locale") ? new DictionaryHeader(attributes) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String readString(DataInputStream in, int[] position) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int b = in.readUnsignedByte(); b != TERMINATOR; b = in.readUnsignedByte()) {
            position[0]++;
            if (b < TERMINATOR) {
                text.appendCodePoint((b << 16) | in.readUnsignedShort());
                position[0] += 2;
            } else {
                text.append((char) b);
            }
        }
        position[0]++;
        return text.toString();
    }

    /** files/dicts/<locale>/<id, ':' as '.'>.dict; its folder is made if missing. */
    public static String getDictionaryFilePath(String id, String locale, Context context) {
        File dir = new File(context.getFilesDir(), "dicts/" + locale);
        dir.mkdirs();
        return new File(dir, id.replace(':', '.') + ".dict").getAbsolutePath();
    }
}
