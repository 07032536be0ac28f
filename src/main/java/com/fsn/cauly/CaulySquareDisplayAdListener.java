package com.fsn.cauly;

/**
 * Callbacks from CaulySquareDisplayAd. The ad holds this listener weakly, so keep a strong
 * reference elsewhere. isChargeable is true only for load code 0.
 */
public interface CaulySquareDisplayAdListener {

	/**
	 * <p>Will be called when received the display ad from the Cauly engine successfully.</p>
	 * 
	 * @param displayAd the CaulySquareDisplayAd object who calls this event.
	 * @param isChargeable the billing code.
	 */
	public void onReceiveDisplayAd(CaulySquareDisplayAd displayAd, boolean isChargeable);

	/**
	 * <p>Will be called when received the display ad from the Cauly engine failed.</p>
	 * 
	 * @param displayAd the CaulySquareDisplayAd object who calls this event.
	 * @param errorCode the error code.
	 * @param errorMsg the error description.
	 */
	public void onFailedToReceiveDisplayAd(CaulySquareDisplayAd displayAd, int errorCode, String errorMsg);

	/**
	 * <p>Will be called when close the display ad.</p>
	 * 
	 * @param displayAd the CaulySquareDisplayAd object who calls this event.
	 */
	public void onClosedDisplayAd(CaulySquareDisplayAd displayAd);

}
