/*
 * Click path for an offer: it logs the click, then tries the offer's own link and falls back to
 * the market page for its package.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Takes the user to an offer: the click log goes to the ad server and the offer's link opens (a
 * Play link in the market app), else its market page.
 */
public class ItemClickHandler {
    final Context context;

    public ItemClickHandler(Context context) {
        this.context = context;
    }

    /** from: where the click came from (0 the offerwall list, 1 the offer detail). */
    public void handleClick(AdContext adContext, AdItem item, int from) {
        if (item == null) return;
        // The log is sent before opening, so the click is logged even when no app takes the link.
        new AdLogRequest(adContext, "click", "" + item.offerId, "").execute();
        try {
            ExternalLinkOpener.open((Activity) context, item.actionUrl.replace("https://play.google.com/store/apps/", "market://"), "");
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName));
            // NEW_TASK lets the start work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
