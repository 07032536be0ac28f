/*
 * Holds the fields of a purchase event in a fixed five-slot array and renders them as a JSON
 * object for an event request. Setters store a value only when one is given, and the numeric ones
 * must pass a number check after trimming. toJson emits only the filled slots, with the product
 * name URL-encoded.
 */
package com.fsn.cauly.tracker;

import com.fsn.cauly.tracker.exception.CaulyException;
import com.fsn.cauly.tracker.util.CaulyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CaulyTrackerPurchaseEvent extends CaulyTrackerDefinedEvent {
    private static final String EVENT_PARAM_PRODUCT_NAME = "product_name";
    private static final String EVENT_PARAM_UNIT_PRICE = "unit_price";
    private static final String EVENT_PARAM_QUANTITY = "quantity";
    private static final String EVENT_PARAM_REVENUE = "revenue";
    private static final String EVENT_PARAM_CURRENCY_CODE = "currency_code";

    /**
     * Slots are 0 product name, 1 unit price, 2 quantity, 3 revenue and 4 currency code; null
     * means not set.
     */
    private String[] params;

    public CaulyTrackerPurchaseEvent() {
        eventName = PURCHASE_EVENT;
        this.params = new String[5];
        // Currency starts at the default code, so it is sent even when never set.
        this.params[4] = TrackerConst.DEFAULT_CURRENCY_CODE;
    }

    public void setProductName(String productName) {
        // A null name is ignored and keeps any earlier value.
        if(productName != null) {
            params[0] = productName;
        }
    }
    
    public void setUnitPrice(String unitPrice) throws CaulyException {
        if(unitPrice != null) {
            // The value is trimmed before both the check and storage, so " 1500 " is stored as
            // "1500" if it passes. A rejected value throws and leaves the slot unchanged.
            if (CaulyUtils.isNumberformat(unitPrice.trim())) {
                params[1] = unitPrice.trim();
            } else {
                throw new CaulyException("unitPrice should be number.");
            }
        }
        
    }

    public void setQuantity(String quantity) throws CaulyException {
        if(quantity != null) {
            if (CaulyUtils.isNumberformat(quantity.trim())) {
                params[2] = quantity.trim();
            } else {
                throw new CaulyException("quantity should be number.");
            }
        }
    }

    public void setRevenue(String revenue) throws CaulyException {
        if(revenue != null) {
            if (CaulyUtils.isNumberformat(revenue.trim())) {
                params[3] = revenue.trim();
            } else {
                throw new CaulyException("revenue should be number.");
            }
        }
    }

    public void setCurrencyCode(String currencyCode) {
        // Unlike the other setters this accepts null, which clears the slot so toJson leaves
        // currency_code out.
        params[4] = currencyCode;
    }

    public JSONObject toJson() {
        JSONObject retObject = new JSONObject();

        try {
            retObject.put("event_name", eventName);
            // The product name is URL-encoded, so a space becomes a plus sign, while the numeric
            // fields go in as plain strings.
            if(params[0] != null) retObject.put(EVENT_PARAM_PRODUCT_NAME, URLEncoder.encode(params[0], "UTF-8"));
            if(params[1] != null) retObject.put(EVENT_PARAM_UNIT_PRICE, params[1]);
            if(params[2] != null) retObject.put(EVENT_PARAM_QUANTITY, params[2]);
            if(params[3] != null) retObject.put(EVENT_PARAM_REVENUE, params[3]);
            if(params[4] != null) retObject.put(EVENT_PARAM_CURRENCY_CODE, params[4]);
                        
        } catch (JSONException e) {
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
            
        } catch(UnsupportedEncodingException ex) {
            // UTF-8 is always available, so this is not expected to run; either way, the object
            // built so far is returned.
            ;
        }
        return retObject;
    }

}
