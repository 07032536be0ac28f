package com.fsn.cauly;

/**
 * Callbacks from CaulySquareCloseAd. The ad holds this listener weakly, so the implementer must be
 * kept alive elsewhere. isChargeable is true only when the load code was 0, and onReceiveCloseAd
 * fires at most once per ad.
 */
public interface CaulySquareCloseAdListener {

	/**
	 * <p>
	 * Will be called when received the close ad from the Cauly engine
	 * successfully.
	 * </p>
	 * 
	 * @param closeAd
	 *            the CaulySquareCloseAd object who calls this event.
	 * @param isChargeable
	 *            the billing code.
	 */
	public void onReceiveCloseAd(CaulySquareCloseAd closeAd,
			boolean isChargeable);

	/**
	 * <p>
	 * Will be called when received the close ad from the Cauly engine failed.
	 * </p>
	 * 
	 * @param closeAd
	 *            the CaulySquareCloseAd object who calls this event.
	 * @param errorCode
	 *            the error code.
	 * @param errorMsg
	 *            the error description.
	 */
	public void onFailedToReceiveCloseAd(CaulySquareCloseAd closeAd, int errorCode,
			String errorMsg);

	/**
	 * <p>
	 * Will be called when close the close ad.
	 * </p>
	 * 
	 * @param closeAd
	 *            the CaulySquareCloseAd object who calls this event.
	 */
	public void onClosedCloseAd(CaulySquareCloseAd closeAd);

}
