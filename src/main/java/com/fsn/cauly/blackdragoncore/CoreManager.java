/*
 * Gives one shared instance through getInstance; cancel reports code -1 as a failed load through
 * the ad's closeview context.
 */
package com.fsn.cauly.blackdragoncore;

import com.fsn.cauly.closeview.AdContext;

/**
 * The core's hand on its ads as a whole. cancel: an ad gave up before it could show (its creative
 * refused the place it was put in), which reaches the app as a failed load.
 */
public class CoreManager {
	static final CoreManager instance = new CoreManager();

	public static CoreManager getInstance() {
		return instance;
	}

	public void cancel(AdContext adContext) {
		adContext.sendEvent(AdHandler.EVENT_FAILED, -1, "The ad was cancelled");
	}
}
