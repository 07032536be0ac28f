/*
 * BackgroundTask.deliver calls handleEvent, passing the finished task itself as the event.
 */
package com.fsn.cauly.closeview;

/**
 * Receives finished background tasks on the main thread.
 */
public interface AdEventHandler {
	void handleEvent(AdEvent event);
}
