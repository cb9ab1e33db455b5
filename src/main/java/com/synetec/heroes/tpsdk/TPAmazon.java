/*
 * Bridges Lua to Amazon's in-app purchasing. purchase and checkTrades keep the Lua function handle
 * found under "callback" in args and start a PurchasingService request. The matching listener
 * method later turns the response into a JSON string, or into the status name when it fails, and
 * answer passes that to the kept handle. init must run before either request so that
 * PurchasingService has this listener to answer. The life-cycle hooks do nothing, and
 * reportFulfillment only confirms a delivered receipt to the store.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.synetec.heroes.Heroes;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon Appstore in-app purchases. Each Lua callback is answered once, on the GL thread, and then
 * released.
 */
public class TPAmazon implements ITPSDK, PurchasingListener {

    private final String TAG = "cocos2d";

    /**
     * Handle of the Lua function from the latest purchase call. A second purchase before the first
     * answer replaces it, so both responses go to the newer handle.
     */
    private int purchaseCallback;
    /**
     * Handle of the Lua function from the latest checkTrades call, read in
     * onPurchaseUpdatesResponse.
     */
    private int tradesCallback;

    @Override
    public void init() {
        // Registers this object as the listener for every later PurchasingService response, tied
        // to the game's activity.
        PurchasingService.registerListener(Heroes.s_instance, this);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent payIntent) {
    }

    public void purchase(Map<String, Object> args) {
        // The handle is stored before the request starts, so onPurchaseResponse finds it however
        // soon the store answers.
        purchaseCallback = (Integer) args.get("callback");
        PurchasingService.purchase((String) args.get("sku"));
    }

    public void checkTrades(Map<String, Object> args) {
        tradesCallback = (Integer) args.get("callback");
        // With reset false, Amazon returns only the updates since the last such call, not the
        // whole purchase history.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void reportFulfillment(Map<String, Object> args) {
        // Marks the receipt as delivered, so the store stops reporting it as pending.
        PurchasingService.notifyFulfillment((String) args.get("receiptId"), FulfillmentResult.FULFILLED);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.d(TAG, "Amazon purchase: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // A success answers with a JSON object holding receiptId, sku and userId; any other
            // status answers with its enum name instead.
            answer(purchaseCallback, trade(response.getReceipt(), response.getUserData()).toString());
        } else {
            answer(purchaseCallback, response.getRequestStatus().name());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(TAG, "Amazon purchase updates: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            JSONArray trades = new JSONArray();
            for (Receipt receipt : response.getReceipts()) {
                // Cancelled receipts are left out. When nothing is left, Lua receives "[]" rather
                // than a status name.
                if (!receipt.isCanceled()) {
                    trades.put(trade(receipt, response.getUserData()));
                }
            }
            answer(tradesCallback, trades.toString());
        } else {
            answer(tradesCallback, response.getRequestStatus().name());
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
    }

    private JSONObject trade(Receipt receipt, UserData userData) {
        try {
            return new JSONObject().put("receiptId", receipt.getReceiptId()).put("sku", receipt.getSku())
                    .put("userId", userData.getUserId());
        } catch (JSONException e) {
            // Wrapped as an unchecked exception, so trade can be used inside the JSON chains
            // without a catch.
            throw new IllegalArgumentException(e);
        }
    }

    private void answer(final int callback, final String value) {
        // Lua runs on the GL thread, so the store's callback thread hands the call over. The
        // handle is released straight after its one call.
        Heroes.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }
}
