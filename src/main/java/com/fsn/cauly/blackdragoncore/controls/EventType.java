/*
 * MraidBridgeController sends CREATE_EVENT with the event's summary, before the user has chosen a
 * calendar.
 */
package com.fsn.cauly.blackdragoncore.controls;

/**
 * What a BDMRAView reports to its listener's fireViewEvent.
 */
public enum EventType {
    READY, EXPAND, EXPAND_CLOSE, RESIZE, RESIZE_CLOSE, CANCEL, CREATE_EVENT, ETC,
    MAKE_CALL, OPEN, OPEN_MAP, SEND_MAIL, SEND_SMS, PLAY_VIDEO, PLAY_AUDIO
}
