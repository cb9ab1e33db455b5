/*
 * Billing stand-in for the Play Store's in-app billing service (no Play Store here). It answers
 * unpaid: in-app billing is supported, but it knows no product until addProduct is called, it
 * refuses every buy request and it holds no purchase, so consuming one fails.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_NOT_OWNED = 8;

    private final Map<String, String> products = new HashMap<String, String>();

    public void addProduct(String sku, String price, String currencyCode) {
        products.put(sku, "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
                + JSONObject.quote(price) + ",\"price_currency_code\":" + JSONObject.quote(currencyCode) + "}");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Every buy request gets response 6 and no BUY_INTENT, unlike the Play Store, which
        // returns a pending buy intent for a product it sells.
        return response(ERROR);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
