/*
 * Keeps the exact JSON text, which getOriginalJson returns, and parses it once into a JSONObject
 * that the getters read; invalid JSON throws from the constructor.
 */
package com.velvenia.japansdk.utils.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次购买: the fields of the INAPP_PURCHASE_DATA that the billing service signed.
 */
public class Purchase {
    private String mOriginalJson;
    private JSONObject mData;

    public Purchase(String json) throws JSONException {
        mOriginalJson = json;
        mData = new JSONObject(json);
    }

    /**
     * The opt getters return "" or 0 for a missing field instead of throwing, e.g. JSON without
     * productId gives the sku "".
     */
    public String getOrderId() { return mData.optString("orderId"); }
    public String getPackageName() { return mData.optString("packageName"); }
    public String getSku() { return mData.optString("productId"); }
    public long getPurchaseTime() { return mData.optLong("purchaseTime"); }
    public int getPurchaseState() { return mData.optInt("purchaseState"); }
    public String getToken() { return mData.optString("purchaseToken"); }
    public String getOriginalJson() { return mOriginalJson; }
}
