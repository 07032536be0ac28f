/*
 * Base for predefined events: keeps a settable event name, null until setEventName, and leaves
 * toJson to subclasses.
 */
package com.fsn.cauly.tracker;

abstract class CaulyTrackerDefinedEvent implements CaulyDefinedEvent {
	protected String eventName = null;
	protected final String EVENT_NAME = "event_name";

	public String getEventName() {
		return this.eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
}
