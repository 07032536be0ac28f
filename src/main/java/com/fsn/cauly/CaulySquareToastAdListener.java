package com.fsn.cauly;

/**
 * Callbacks from CaulySquareToastAd. The ad holds this listener weakly, so keep a strong reference
 * elsewhere. isChargeable is true only for load code 0.
 */
public interface CaulySquareToastAdListener {
	
	/**
	 * <p>Will be called when received the toast ad from the Cauly engine successfully.</p>
	 * 
	 * @param toastAd the CaulySquareToastAd object who calls this event.
	 * @param isChargeable the billing code.
	 */
	public void onReceiveToastAd(CaulySquareToastAd toastAd, boolean isChargeable);
	
	/**
	 * <p>Will be called when received the toast ad from the Cauly engine failed.</p>
	 * 
	 * @param toastAd the CaulySquareToastAd object who calls this event.
	 * @param errorCode the error code.
	 * @param errorMsg the error description.
	 */
	public void onFailedToReceiveToastAd(CaulySquareToastAd toastAd, int errorCode, String errorMsg);

	/**
	 * <p>Will be called when close the toast ad.</p>
	 * 
	 * @param toastAd the CaulySquareToastAd object who calls this event.
	 */
	public void onClosedToastAd(CaulySquareToastAd toastAd);

}
