package com.fsn.cauly.blackdragoncore;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.closeview.AdContext;
import com.fsn.cauly.closeview.AdItem;

/**
 * Keeps the popup ad that is on screen, one at a time.
 */
public class PopupTracker {
	static final PopupTracker instance = new PopupTracker();

	AdContext shownContext;

	public static PopupTracker getInstance() {
		return instance;
	}

	public synchronized void onPopupShown(AdContext adContext, AdItem item) {
		shownContext = adContext;
		CaulyLogger.log(LogLevel.Debug, "Popup shown: ad " + (item != null ? item.adId : -1));
	}

	public synchronized void onPopupDismissed(AdContext adContext) {
		if (shownContext == adContext) shownContext = null;
		CaulyLogger.log(LogLevel.Debug, "Popup dismissed");
	}
}
