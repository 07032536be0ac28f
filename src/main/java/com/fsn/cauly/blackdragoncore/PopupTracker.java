/*
 * Logs at debug level when a popup ad is shown or dismissed, through the one shared instance that
 * getInstance returns. Both methods synchronize on that instance, and a null item is logged as ad
 * -1.
 */
package com.fsn.cauly.blackdragoncore;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.closeview.AdItem;

/**
 * Logs the popup ads as they are shown and dismissed.
 */
public class PopupTracker {
	static final PopupTracker instance = new PopupTracker();

	public static PopupTracker getInstance() {
		return instance;
	}

	public synchronized void onPopupShown(AdContext adContext, AdItem item) {
		CaulyLogger.log(LogLevel.Debug, "Popup shown: ad " + (item != null ? item.adId : -1));
	}

	public synchronized void onPopupDismissed(AdContext adContext) {
		CaulyLogger.log(LogLevel.Debug, "Popup dismissed");
	}
}
