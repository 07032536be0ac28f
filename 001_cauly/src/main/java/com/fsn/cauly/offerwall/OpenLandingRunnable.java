/*
 * Opens the landing page with a BrowserOpener on the UI thread, reading the owner's context and
 * adInfo when it runs.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;

class OpenLandingRunnable implements Runnable
{
    final MraContentView owner;
    final Activity activity;
    
    OpenLandingRunnable(MraContentView owner, Activity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        BrowserOpener browserOpener = new BrowserOpener(activity);
        browserOpener.open(owner.context, owner.adInfo, 1);
    }
}
