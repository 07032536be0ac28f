/*
 * Reads entries of an open ZipFile as streams, bitmaps or UTF-8 text. getInputStream finds the
 * entry, and every other reader builds on it and closes the stream it got before returning.
 * loadBitmap and decodeBitmap are the same call as getBitmap.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of an archive (the core's asset images and scripts). A missing or unreadable
 * entry gives null.
 */
public class ZipUtils {
    public static InputStream getInputStream(ZipFile file, String name) {
        try {
            ZipEntry entry = file.getEntry(name);
            // A missing entry gives null without logging; errors, such as reading a closed file,
            // are logged and give null.
            return entry == null ? null : file.getInputStream(entry);
        } catch (Exception e) {
            CaulyLogger.log(LogLevel.Debug, "Cannot read " + name + ": " + e);
            return null;
        }
    }

    public static Bitmap getBitmap(ZipFile file, String name) {
        InputStream in = getInputStream(file, name);
        if (in == null) return null;
        try {
            // BitmapFactory gives null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } finally {
            close(in);
        }
    }

    public static Bitmap loadBitmap(ZipFile file, String name) {
        return getBitmap(file, name);
    }

    public static Bitmap decodeBitmap(ZipFile file, String name) {
        return getBitmap(file, name);
    }

    /** The entry as UTF-8 text. */
    public static String readTextEntry(ZipFile file, String name) {
        InputStream in = getInputStream(file, name);
        if (in == null) return null;
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Chunks of up to 8 KB are gathered until read gives -1 at the end.
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            // Decoding once, after all bytes are in, keeps a multi-byte character that was split
            // across two chunks whole.
            return text.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
