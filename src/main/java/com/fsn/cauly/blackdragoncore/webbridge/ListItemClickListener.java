/*
 * Handles a tap on a list dialog row: it takes that row's map, parses its "ID" entry as an int,
 * and passes it with the stored date, title and body to the handler, then cancels the dialog.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.util.List;
import java.util.Map;

class ListItemClickListener implements OnClickListener {
    final ListItemHandler handler;
    final List items;
    final String date;
    final String eventTitle;
    final String eventBody;

    ListItemClickListener(final ListItemHandler handler, final List items, final String date, final String eventTitle, final String eventBody) {
        this.handler = handler;
        this.items = items;
        this.date = date;
        this.eventTitle = eventTitle;
        this.eventBody = eventBody;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // which is the tapped row index, so items must be in the same order as the dialog's rows.
        final Map actItem = (Map) this.items.get(which);
        // A missing or non-numeric "ID" throws NumberFormatException here, and the dialog is then
        // not cancelled.
        handler.handle(Integer.parseInt((String) actItem.get("ID")), date, eventTitle, eventBody);
        dialog.cancel();
    }
}
