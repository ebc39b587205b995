/*
 * Copies all remaining bytes from one stream to another.
 */
package com.android.inputmethod.latin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Writes each chunk of up to 8192 bytes as it is read, until read returns -1; neither stream
     * is flushed or closed here.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
