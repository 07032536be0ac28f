/*
 * Adds the offerwall title and the rich-media flags to the close ad's context. Because it extends
 * the base type, it can be passed to the request classes, which take the base type.
 */
package com.fsn.cauly.offerwall;

import android.content.Context;

/**
 * The context of an offerwall, offer detail, display or toast ad.
 */
public class AdContext extends com.fsn.cauly.closeview.AdContext {
    /** Title of the offerwall screen; OfferwallView writes its default here when empty. */
    public String title;

    /** Rich-media ads: no events go to the ad server while set. */
    public boolean suppressed;
    /** Rich-media ads: set while the creative is expanded or resized. */
    public boolean expanded;
    /** How a rich-media ad's banner size is found (ScreenUtils.getBannerSize). */
    public ScaleMode scaleMode;

    public AdContext(Context context) {
        super(context);
    }
}
