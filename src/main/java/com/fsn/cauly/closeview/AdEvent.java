package com.fsn.cauly.closeview;

/**
 * A finished background task as its handler receives it.
 */
public interface AdEvent {
	/** The id the task was started with, so one handler can tell its tasks apart. */
	int getEventId();
}
