package com.fsn.cauly.offerwall;

import android.content.Context;

/**
 * The context of an offerwall, offer detail, display or toast ad.
 */
public class AdContext extends com.fsn.cauly.closeview.AdContext {
    /** Title of the offerwall screen; OfferwallView writes its default here when empty. */
    public String title;

    public AdContext(Context context) {
        super(context);
    }
}
