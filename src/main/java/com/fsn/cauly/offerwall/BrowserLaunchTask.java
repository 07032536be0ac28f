/*
 * Runnable that opens the owner's current ad item in a browser through BrowserOpener; MraAdView
 * posts it to the UI thread.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;

class BrowserLaunchTask implements Runnable
{
    final MraAdView owner;
    final Activity activity;

    BrowserLaunchTask(MraAdView owner, Activity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }

    public void run()
    {
        BrowserOpener opener = new BrowserOpener(activity);
        opener.open(owner.adContext, owner.adItem, 1);
    }
}
