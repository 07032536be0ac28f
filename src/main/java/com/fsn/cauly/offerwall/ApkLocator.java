/*
 * Static helpers with shared state. getApkPath records the app context and the debuggable flag,
 * and getIdentity depends on that context, so getApkPath must run first. The device codes are
 * digests or empty strings, and every failure returns "" instead of throwing.
 */
package com.fsn.cauly.offerwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;

/**
 * Finds the archive that holds the core's assets (the core module when it was loaded from its
 * file, else the app's own APK) and answers what the core reports about the app and device.
 */
public class ApkLocator {
    public static boolean darkTheme = false;
    public static boolean useTestServer = false;
    public static final String platform = "Android";
    /** Whether the host app is debuggable; known after the first getApkPath. */
    public static boolean debuggable = false;
    static Context appContext;

    public static String getApkPath(Context context) {
        // The application context, so this static field does not hold on to an Activity.
        appContext = context.getApplicationContext();
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String module = com.fsn.cauly.BDConst.getCoreModuleFilename(context);
        // The core module file is used when it exists on disk; otherwise the app's own APK path is
        // returned.
        return new File(module).exists() ? module : context.getPackageCodePath();
    }

    public static String locateApk(Context context) {
        return getApkPath(context);
    }

    /** The app's signing certificate as text, "" before getApkPath or when unknown. */
    public static String getIdentity() {
        // Before getApkPath runs, appContext is null, and the resulting exception gives "".
        try {
            Signature[] signatures = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is used.
            return signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }

    /** SHA-1 of the text as 40 hex digits. */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                // A negative byte still gives two digits, because the formatter treats a Byte as
                // unsigned (-1 becomes ff); 20 bytes give 40 digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If SHA-1 or UTF-8 is unavailable, the result is "".
            return "";
        }
    }

    /** The device's code: a digest of its Android id, so the raw id is not sent. */
    public static String getSCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // With no Android id the result is "" and no digest is computed.
        return id == null ? "" : digest(id);
    }

    /** The IMEI code; apps cannot read the IMEI on current Android, so it is empty. */
    public static String getEiCode(Context context) {
        return "";
    }

    /** The MAC code; apps cannot read the MAC on current Android, so it is empty. */
    public static String getEMac(Context context) {
        return "";
    }
}
