/*
 * Holds four custom string parameters and one extra JSON payload, and serializes them into a flat
 * JSON object keyed param_1 to param_4 and param_etc.
 */
package com.fsn.cauly.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cauly Event의 관한 데이터 정의
 */
 class CaulyTrackerEvent {
    private static final String EVENT_PARAM_CUSTOM1 = "param_1";
    private static final String EVENT_PARAM_CUSTOM2 = "param_2";
    private static final String EVENT_PARAM_CUSTOM3 = "param_3";
    private static final String EVENT_PARAM_CUSTOM4 = "param_4";
    private static final String EVENT_PARAM_ETC = "param_etc";
    /**
     * Slots 0 to 3 hold param1 to param4 and slot 4 holds the etc payload; unset slots stay null.
     */
    private String[] params = new String[5];

    /**
     * Constructor
     */
    public CaulyTrackerEvent() {

    }

    /**
     * sets param1
     */
    public void setParam1(String param1) {
        params[0] = param1;
    }

    /**
     * sets param2
     */
    public void setParam2(String param2) {
        params[1] = param2;
    }

    /**
     * sets param3
     */
    public void setParam3(String param3) {
        params[2] = param3;
    }

    /**
     * sets param4
     */
    public void setParam4(String param4) {
        params[3] = param4;
    }

    public void setEtc(JSONObject jsonObject) {
        // The extra object is kept as its string form, so toJson emits it as a JSON string, not a
        // nested object.
        params[4] = jsonObject.toString();
    }

    /**
     * Returns all parameters as a JSON object
     *
     * @return JSON object of the parameters
     */
    public JSONObject toJson() {
        JSONObject retObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so unset parameters are left
            // out of the result.
            retObject.put(EVENT_PARAM_CUSTOM1, params[0]);
            retObject.put(EVENT_PARAM_CUSTOM2, params[1]);
            retObject.put(EVENT_PARAM_CUSTOM3, params[2]);
            retObject.put(EVENT_PARAM_CUSTOM4, params[3]);
            retObject.put(EVENT_PARAM_ETC, params[4]);
        } catch (JSONException e) {
            // If a put fails, the error is logged and the partly filled object is still returned.
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        }

        return retObject;
    }

}
