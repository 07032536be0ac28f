/*
 * Builds the landing URL from an ad item, logs it, and hands it to ExternalLinkOpener to open in
 * any browser.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.text.TextUtils;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

/**
 * Opens an ad's landing page in a browser: its targetUrl, with its clickParam added to the query.
 */
public class BrowserOpener {
    final Activity activity;

    public BrowserOpener(Activity activity) {
        this.activity = activity;
    }

    /** from: where the click came from (1 a rich-media ad). False when no browser took it. */
    public boolean open(AdContext adContext, AdItem item, int from) {
        String url = item.targetUrl;
        if (!TextUtils.isEmpty(item.clickParam)) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + item.clickParam;
        }
        CaulyLogger.log(LogLevel.Debug, "open landing from " + from + ": " + url);
        // A null package lets any browser take the link; the boolean comes straight from
        // openInBrowser.
        return ExternalLinkOpener.openInBrowser(activity, url, null);
    }
}
