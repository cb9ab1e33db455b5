/*
 * The flow runs in a fixed order. startSetup binds the billing service and keeps its interface in
 * mService; each later call reaches it through service(), which throws when setup failed.
 * launchPurchaseFlow keeps the request code and listener that handleActivityResult needs when the
 * activity passes the buy screen's result back. queryInventoryAsync and consumeAsync do their
 * remote calls in an AsyncTask and report on the UI thread. Every outcome becomes an IabResult
 * carrying either the store's code or one of the negative codes below.
 */
package com.synetec.heroes.tpsdk.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API version 3): set-up, the purchase flow,
 * the inventory query and consumption. It reports only purchases whose signature the app's public
 * key verifies.
 */
public class IabHelper {
    /**
     * 0 and 3 are store response codes. The negative codes are the helper's own, so they never
     * clash with a code the store returns.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_MISSING_DATA = -1008;

    private static final String TAG = "IabHelper";
    /**
     * Every call here passes this type, so only in-app items are bought, listed or consumed.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Each Bundle the service returns carries its status under this key.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context is kept, so binding the service does not hold on to the activity
     * passed in.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    /**
     * Null until setup succeeds, and null again after a failed setup or a disconnect. service()
     * turns the null into a RemoteException.
     */
    private IInAppBillingService mService;
    /**
     * Request code of the latest launchPurchaseFlow. It starts at 0, so a result with request code
     * 0 is taken by handleActivityResult even before any launch.
     */
    private int mRequestCode;
    /**
     * Listener of the latest launchPurchaseFlow; a second launch replaces both it and
     * mRequestCode.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the Play Store's billing service. The listener hears success only when the service
     * is there and supports in-app billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starts as "billing unavailable", so a null interface from the binder reports 3
                // without calling the service.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // The 3 is the billing API version asked about.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // Any failure drops the interface, so every later call fails through service()
                    // and does not talk to an unsupported service.
                    mService = null;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful" : "In-app billing not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When binding is refused, the listener hears at once. Otherwise it hears later, from
        // onServiceConnected.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /**
     * Starts the store's buy screen for sku; its answer comes back through handleActivityResult
     * under requestCode. A refusal reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Stored first, so handleActivityResult can match the result even though the buy screen
        // answers asynchronously.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        IabResult result;
        try {
            // extraData goes to the store as the developer payload and comes back in the purchase
            // JSON. Without setup, service() throws and this reports -1001.
            Bundle buyIntentBundle = service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Opens the store's screen for the PendingIntent under requestCode, with an empty
                // fill-in intent and no flag changes.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // The store's non-zero code is passed through unchanged, so the listener can tell
            // store refusals apart from the helper's negative codes.
            result = new IabResult(response, "Unable to buy item " + sku);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
        }
        logDebug(result.toString());
        // Failures reach the listener with a null Purchase, and the store's screen is never shown.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Handles the buy screen's answer. False when requestCode is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the activity route other request codes elsewhere.
        if (requestCode != mRequestCode) {
            return false;
        }
        IabResult result;
        Purchase purchase = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing code counts as success, so resultCode decides. For example, RESULT_OK with
        // null data gives response 0 and then fails the null-data check with -1008.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Checked in order: cancel, then a failed result or store code, then missing data, then
        // the signature. So RESULT_OK carrying code 1 reports 1, and a non-OK resultCode with code
        // 0 reports -1006.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase failed");
        } else if (purchaseData == null || signature == null) {
            result = new IabResult(IABHELPER_MISSING_DATA, "Purchase data or signature missing");
        } else if (!verifyPurchase(purchaseData, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        } else {
            try {
                purchase = new Purchase(purchaseData, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        logDebug(result.toString());
        // The null check covers a result that matches mRequestCode before any launch has set a
        // listener.
        if (mPurchaseListener != null) {
            mPurchaseListener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Off the UI thread: the owned purchases and, when asked, the details of moreSkus. The
     * listener hears the result on the UI thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            // Filled in the background but handed over only on success; a failed query gives the
            // listener null.
            private final Inventory inv = new Inventory();

            @Override
            protected IabResult doInBackground(Void... params) {
                try {
                    // Needs setup first; otherwise service() throws and the query reports -1001.
                    Bundle owned = service().getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        return new IabResult(response, "Error refreshing inventory");
                    }
                    ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The data and signature lists are paired by index. A purchase that fails
                    // verification is left out without failing the query. Purchases are keyed by
                    // sku, so a later one for the same sku replaces the earlier one.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                            inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                        }
                    }
                    // Details are fetched only when asked for and the list is non-empty; otherwise
                    // the inventory holds only purchases.
                    if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                        Bundle query = new Bundle();
                        // Copied because the Bundle takes an ArrayList, while the caller may pass
                        // any List.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                        Bundle details = service().getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                        response = details.getInt(RESPONSE_CODE);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            return new IabResult(response, "Error querying sku details");
                        }
                        for (String json : details.getStringArrayList("DETAILS_LIST")) {
                            inv.addSkuDetails(new SkuDetails(json));
                        }
                    }
                    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                } catch (RemoteException e) {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
                } catch (JSONException e) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON while refreshing inventory");
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                // Runs on the UI thread, after doInBackground.
                listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
            }
        }.execute();
    }

    /**
     * Off the UI thread: consumes the purchase, so that it can be bought again. The listener hears
     * the result on the UI thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            @Override
            protected IabResult doInBackground(Void... params) {
                // Purchase stores "" when the JSON has no token, so that case gets -1007 before
                // any remote call.
                if (purchase.getToken().isEmpty()) {
                    return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
                }
                try {
                    int response = service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    // The store's code is passed on as it is; any value other than 0 gets the
                    // error message.
                    return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
                } catch (RemoteException e) {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    /**
     * Turning a missing service into a RemoteException lets every caller's existing catch report
     * it as -1001.
     */
    private IInAppBillingService service() throws RemoteException {
        if (mService == null) {
            throw new RemoteException();
        }
        return mService;
    }

    /**
     * True only when signature is the store's SHA1withRSA signature of signedData under the app's
     * public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The public key is decoded from its base64 X.509 form on every call.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The bytes must be those of the JSON exactly as received, because the signature was
            // made over that string.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Writes only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
