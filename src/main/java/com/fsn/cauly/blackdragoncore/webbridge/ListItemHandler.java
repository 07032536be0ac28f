/*
 * MraidBridgeController.handle has this shape and reads the second string as the event's JSON.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

/**
 * Handles the row a ListItemClickListener's user chose: the row's id and the three strings given
 * to the listener.
 */
interface ListItemHandler {
    void handle(int id, String date, String eventTitle, String eventBody);
}
