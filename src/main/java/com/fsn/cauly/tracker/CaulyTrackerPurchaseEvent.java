/*
 * Builds a purchase event and turns it into a JSONObject for the tracker. Each product passed to
 * addProuduct is converted by Product.toJson and appended to a JSONArray created in the
 * no-argument constructor. toJson then writes event_name plus every non-null field. The
 * four-argument constructor calls the no-argument one first, so the event name and array are in
 * place before the fields are set, and it uses "KRW" when the currency code is null.
 */
package com.fsn.cauly.tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaulyTrackerPurchaseEvent extends CaulyTrackerDefinedEvent {

    private static final String EVENT_PARAM_ORDER_ID = "order_id";
    private static final String EVENT_PARAM_ORDER_PRICE = "order_price";
    private static final String EVENT_PARAM_PURCHASE_TYPE = "purchase_type";
    private static final String EVENT_PARAM_PRODUCT_INFOS = "product_infos";
    private static final String EVENT_PARAM_CURRENCY_CODE = "currency_code";

    private String orderId;
    private String orderPrice;
    private String purchaseType;
    private JSONArray productInfo;
    private String currencyCode;

    public CaulyTrackerPurchaseEvent() {
        // Both constructors pass through here, so every instance starts with the purchase event
        // name and a non-null, empty product array.
        this.eventName = PURCHASE_EVENT;
        productInfo = new JSONArray();
    }

    /**
     *
     * @param orderId 주문ID
     * @param orderPrice 주문금액
     * @param purchaseType 구매유형
     * @param currencyCode 화폐코드 (null이면 KRW)
     */
    public CaulyTrackerPurchaseEvent(String orderId, String orderPrice, String purchaseType, String currencyCode) {
        this();
        this.orderId = orderId;
        this.orderPrice = orderPrice;
        this.purchaseType = purchaseType;
        if (currencyCode == null) {
            this.setCurrencyCode("KRW");
        } else {
            this.setCurrencyCode(currencyCode);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Each call appends one entry and nothing is merged, so adding the same product twice gives
     * two entries; a null product throws NullPointerException at product.toJson().
     */
    public void addProuduct(Product product) {
        this.productInfo.put(product.toJson());
    }

    public JSONObject toJson() {
        JSONObject retObject = new JSONObject();
        try {
            retObject.put("event_name",this.eventName);
            if (this.orderId != null) {
                retObject.put(EVENT_PARAM_ORDER_ID,this.orderId);
            }
            if (this.orderPrice != null) {
                retObject.put(EVENT_PARAM_ORDER_PRICE,this.orderPrice);
            }
            if (this.purchaseType != null) {
                retObject.put(EVENT_PARAM_PURCHASE_TYPE,this.purchaseType);
            }
            if (this.productInfo != null) {
                // The array goes in as a string, not a nested array: one product
                // {"product_id":"A1"} becomes the string value "[{\"product_id\":\"A1\"}]", and
                // with no products the value is "[]", so a reader must parse it again.
                retObject.put(EVENT_PARAM_PRODUCT_INFOS,this.productInfo.toString());
            }
            if (this.currencyCode != null) {
                retObject.put(EVENT_PARAM_CURRENCY_CODE,this.currencyCode);
            }
        } catch (JSONException e) {
            // On failure the error is only logged and the partly filled object is still returned.
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        }
        return retObject;
    }
}
