/*
 * Parses a product's details JSON once in the constructor into three immutable strings.
 */
package com.synetec.heroes.tpsdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mCurrency;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // The price is the store's display string as sent. The currency code is kept on its own,
        // and a missing key gives "".
        mPrice = o.optString("price");
        mCurrency = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
