/*
 * Stand-in for the DeltaDNA analytics SDK (not served): the products that a transaction moves.
 */
package com.deltadna.android.sdk;

import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private final JSONObject json = new JSONObject();

    public Product addVirtualCurrency(String name, String type, int amount) {
        try {
            JSONObject currency = new JSONObject().put("virtualCurrencyName", name)
                    .put("virtualCurrencyType", type).put("virtualCurrencyAmount", amount);
            if (!json.has("virtualCurrencies")) json.put("virtualCurrencies", new JSONArray());
            json.getJSONArray("virtualCurrencies").put(new JSONObject().put("virtualCurrency", currency));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Product setRealCurrency(String type, int amount) {
        try {
            json.put("realCurrency", new JSONObject().put("realCurrencyType", type).put("realCurrencyAmount", amount));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    JSONObject toJson() {
        return json;
    }

    /** The amount in the currency's minor units, for example 4.99 USD gives 499. */
    public static int convertCurrency(DDNA ddna, String code, float value) {
        return Math.round(value * (float) Math.pow(10, Currency.getInstance(code).getDefaultFractionDigits()));
    }
}
