/*
 * Contract for predefined events that render themselves as JSON objects.
 */
package com.fsn.cauly.tracker;

import org.json.JSONObject;

public interface CaulyDefinedEvent {

    final String PURCHASE_EVENT = "Purchase";

    public JSONObject toJson();

}
