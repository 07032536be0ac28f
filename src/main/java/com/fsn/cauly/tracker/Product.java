/*
 * Holds one product line of a purchase (id, price and quantity, all strings) and turns it into the
 * JSONObject that CaulyTrackerPurchaseEvent.addProuduct appends to its product array. toJson
 * URL-encodes each non-null value as UTF-8 and leaves out null ones, so a product with every field
 * null yields {}.
 */
package com.fsn.cauly.tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private static final String EVENT_PARAM_PRODUCT_ID = "product_id";
    private static final String EVENT_PARAM_PRODUCT_PRICE = "product_price";
    private static final String EVENT_PARAM_PRODUCT_QUANTITY = "product_quantity";

    private String productId;
    private String productPrice;
    private String productQuantity;

    /**
     *
     * @param productId 제품ID
     * @param productPrice 제품가격
     * @param productQuantity 제품갯수
     */

    public Product(final String productId, final String productPrice, final String productQuantity) {
        this.productId = productId;
        this.productPrice = productPrice;
        this.productQuantity = productQuantity;

    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public JSONObject toJson() {
        JSONObject retObject = new JSONObject();
        try {
            if (this.productId != null) {
                // URL encoding changes the stored text: an id of "A 1&2" is written as "A+1%262",
                // and a receiver must decode it to get the original.
                retObject.put(EVENT_PARAM_PRODUCT_ID, URLEncoder.encode(this.productId,"UTF-8"));
            }
            if (this.productPrice != null) {
                retObject.put(EVENT_PARAM_PRODUCT_PRICE,URLEncoder.encode(this.productPrice,"UTF-8"));
            }
            if (this.productQuantity != null) {
                retObject.put(EVENT_PARAM_PRODUCT_QUANTITY,URLEncoder.encode(this.productQuantity,"UTF-8"));
            }
        } catch (JSONException e) {
            // The error is only logged, and the object filled so far is returned, possibly missing
            // later fields.
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        } catch (UnsupportedEncodingException e) {
        }
        return retObject;
    }
}
