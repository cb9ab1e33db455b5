/*
 * Stand-in for the DeltaDNA analytics SDK (not served): a transaction event, what the player
 * received for what was spent.
 */
package com.deltadna.android.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    private final JSONObject params = new JSONObject();

    public Transaction(String name, String type, Product productsReceived, Product productsSpent) {
        try {
            params.put("transactionName", name).put("transactionType", type)
                    .put("productsReceived", productsReceived.toJson()).put("productsSpent", productsSpent.toJson());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Transaction setProductId(String productId) {
        return put("productID", productId);
    }

    public Transaction setServer(String server) {
        return put("transactionServer", server);
    }

    private Transaction put(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    String toJson() throws JSONException {
        return new JSONObject().put("eventName", "transaction").put("eventParams", params).toString();
    }
}
