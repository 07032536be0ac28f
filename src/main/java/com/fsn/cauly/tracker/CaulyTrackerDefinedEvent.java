/*
 * Base for predefined events, adding a settable event name; subclasses still supply toJson.
 */
package com.fsn.cauly.tracker;

abstract class CaulyTrackerDefinedEvent implements CaulyDefinedEvent {
    protected final String DEFAULT_EVENT_NAME = "";
    protected final String EVENT_NAME = "event_name";
    /**
     * Empty until setEventName is called.
     */
    protected String eventName = DEFAULT_EVENT_NAME;

    public CaulyTrackerDefinedEvent() {
    }

    /**
     * 이벤트 이름을 리턴함
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * 이벤트 이름을 세팅함
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
