package com.fsn.cauly.closeview;

import android.content.Context;
import android.os.Handler;

/**
 * What an ad of the core works with: the host's context and the channel back to the facade.
 */
public class AdContext
{
	public Context context;

	/** The channel to the facade: a Handler on its main thread, set by AdHandler at init. */
	public Handler channel;

	/**
	 * Reports an event to the facade (AdHandler.EVENT_*): Message.what is the event and
	 * Message.obj is {arg, message}. Dropped when the channel is gone (the ad was stopped).
	 */
	public void sendEvent(int event, Object arg, String message)
	{
		Handler h = channel;
		if (h != null) h.obtainMessage(event, new Object[] { arg, message }).sendToTarget();
	}
}
