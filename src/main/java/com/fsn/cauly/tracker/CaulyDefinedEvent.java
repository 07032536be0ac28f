/*
 * Contract for predefined tracker events, each converting its data to JSON; two event names
 * predefined.
 */
package com.fsn.cauly.tracker;

import org.json.JSONObject;

public interface CaulyDefinedEvent {
    public static final String PURCHASE_EVENT = "Purchase";
    public static final String PRODUCT_EVENT = "Product";

    /**
     * 미리 정의된 event 클래스를 위해서 json 데이터 변환용
     * */
    public JSONObject toJson();
}
