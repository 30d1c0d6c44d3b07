/*
 * Static helpers that read a whole stream into bytes or a String, copy one stream to another, and
 * close streams while ignoring IOException. Reading and copying close the input stream when they
 * finish, even on failure. Output streams are left open for the caller.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for I/O streams handling.
 */
public final class IoUtils {

    /**
     * Buffer size for copy; readBytes uses its own 1 KB buffer.
     */
    public static final int BUFFER_SIZE = 4 * 1024;

    private IoUtils() {
    }

    public static String readToString(final InputStream stream) throws IOException {
        // A null stream gives null; the bytes are decoded with the platform default charset.
        return stream == null ? null : new String(readBytes(stream));
    }

    public static int copy(final InputStream in, final OutputStream out) throws IOException {
        long count = copyStream(in, out);
        // A total above Integer.MAX_VALUE bytes is reported as -1, so a negative result means the
        // count did not fit.
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    private static long copyStream(final InputStream in, final OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            long count = 0;
            int n = 0;
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
                count += n;
            }
            return count;
        } finally {
            // Only the input is closed here; out is still open when copy returns.
            closeQuietly(in);
        }
    }

    public static InputStream toInputStream(final byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    public static byte[] readBytes(@NonNull InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = null;
        try {
            byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }
        finally {
            closeQuietly(byteBuffer);
            // The caller's stream is closed here, so it cannot be read again after readBytes
            // returns.
            closeQuietly(inputStream);
        }
    }

    /**
     * Unconditionally close a {@link Closeable}. Equivalent to
     * close(), except any exceptions will be ignored. This is typically used in
     * finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
