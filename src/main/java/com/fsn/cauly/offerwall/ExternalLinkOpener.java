/*
 * Static helpers that start an ACTION_VIEW intent for a URL from the given activity. open lets a
 * failed start propagate, while the browser variants catch it and return a boolean. openYoutube
 * uses that boolean to chain a fallback.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens ad links in other apps: the market, a browser or YouTube. packageName, when given, picks
 * the app that opens the link.
 */
public class ExternalLinkOpener {
    /** Opens the link; throws (e.g. ActivityNotFoundException) when no app takes it. */
    public static void open(Activity activity, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An empty or null package leaves the choice of app to the system.
        if (!TextUtils.isEmpty(packageName)) intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    /** Opens the link in a browser; false when none could. */
    public static boolean openInBrowser(Activity activity, String url, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // CATEGORY_BROWSABLE limits matches to activities that accept links opened from a
            // browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (!TextUtils.isEmpty(packageName)) intent.setPackage(packageName);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any exception counts as no browser, not only a missing activity.
            return false;
        }
    }

    /** Opens the link in the YouTube app, else in a browser. */
    public static boolean openYoutube(Activity activity, String url, String packageName) {
        // Tries the given package, or the YouTube app when none is given; the second call, to any
        // browser, runs only if that start failed.
        return openInBrowser(activity, url, TextUtils.isEmpty(packageName) ? "com.google.android.youtube" : packageName)
                || openInBrowser(activity, url, null);
    }
}
