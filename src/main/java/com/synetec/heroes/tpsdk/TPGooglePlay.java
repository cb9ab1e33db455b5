/*
 * Bridges the game's Lua layer to Google Play services: Games sign-in, achievements and
 * leaderboards, in-app billing through IabHelper, an advertising id lookup and a deltaDNA purchase
 * event. Lua calls the do* methods with an args map that usually carries a "lua_callback" handle,
 * and results go back as strings posted to the GL thread, where the handle is then released.
 * Sign-in runs connect, then onConnected, then PendingAchievements to load achievements, then
 * GetAuthToken, which sets isGoogleLogin and reports to Lua. Billing needs doInitGooglePlayPayment
 * first to build mHelper; doGooglePlayIaps reads prices and any unconsumed purchase,
 * doGooglePlayPaymentUI launches a purchase, and doConsumeAsync consumes whatever currentPurchase
 * last held. Between launch and result the game order id is also kept in Cocos2dxHelper storage
 * under the SKU as key.
 */
package com.synetec.heroes.tpsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.Transaction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.synetec.heroes.Heroes;
import com.synetec.heroes.SDKManager;
import com.synetec.heroes.tpsdk.googleplay.GPOrderInfo;
import com.synetec.heroes.tpsdk.googleplay.GPResult;
import com.synetec.heroes.tpsdk.googleplay.IabBroadcastReceiver;
import com.synetec.heroes.tpsdk.googleplay.IabHelper;
import com.synetec.heroes.tpsdk.googleplay.IabResult;
import com.synetec.heroes.tpsdk.googleplay.Inventory;
import com.synetec.heroes.tpsdk.googleplay.Purchase;
import com.synetec.heroes.tpsdk.googleplay.SkuDetails;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks, activity results and the do* entry points of the ITPSDK plugin; it also
 * receives the GoogleApiClient connection callbacks registered in init.
 */
public class TPGooglePlay implements ITPSDK,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in init and not connected there; doGoogleLogin, doGooglePlayConnect, sign-in
     * resolution and a suspended connection each call connect on it.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Zero means no Lua function is waiting; onGoogleLoginCallback reads and clears it, so each
     * login answer reaches Lua once.
     */
    private int loginCallback;
    /**
     * Holds only the latest purchase request; doPaymentVerify and returnErrorBack answer whatever
     * handle is stored here, so one purchase flow is expected at a time.
     */
    private int paymentCallback;
    private int purchaseCallback;
    /**
     * Answered either right away when mHelper is null or later by mConsumeFinishedListener.
     */
    private int consumeAsyncCallback;
    private int googlePlayCallback;

    /**
     * Filled by PendingAchievements after each connect; the old buffer is released before it is
     * replaced, and it is null when loading failed, which makes doUnlockAchievement do nothing.
     */
    private AchievementBuffer achievementBuf;

    /**
     * Null means billing is not usable: it stays null until doInitGooglePlayPayment and is set
     * back to null when Play services are missing or setup fails.
     */
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    private int RC_REQUEST = 10001;

    /**
     * Handed to the IabHelper constructor in doInitGooglePlayPayment.
     */
    private String base64EncodedPublicKey;

    /**
     * Set from Heroes.s_instance in init, so code using it (dialogs, resolution, purchase flow,
     * token lookup) needs init to have run.
     */
    private Activity act = null;
    private final String TAG = "cocos2d";

    /**
     * Written by the inventory query and by doPaymentVerify; doConsumeAsync consumes whatever it
     * holds at that moment.
     */
    private Purchase currentPurchase = null;

    /**
     * A new receiver is registered in each onResume and unregistered in onPause.
     */
    private IabBroadcastReceiver mBroadcastReceiver = null;

    /**
     * Request code for the sign-in resolution started in onConnectionFailed and matched again in
     * onActivityResult.
     */
    private int GOOGLE_GAMES_SIGN_IN = 1001;
    private int REQUEST_ERRORDIALOG = 9012;
    private int REQUEST_ACHIEVEMENTS = 9010;
    private int REQUEST_LEADERBOARD = 9011;
    /**
     * Becomes true only after GetAuthToken gets a token; achievement, leaderboard and display
     * methods return early while it is false.
     */
    private boolean isGoogleLogin = false;

    // productId
    private String productId = "";
    /**
     * Game order id of the purchase in progress, also stored under productId as key so the
     * purchase result can find it without a payload.
     */
    private String orderId = "";

    /**
     * Replaced on every doGooglePlayIaps call and read again inside the inventory listener to
     * build the price list.
     */
    private List<String> skuList = null;

    /**
     * Only stores the billing key; no Play services work happens until init.
     */
    public TPGooglePlay() {
        /* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
         * (that you got from the Google Play developer console). This is not your
         * developer public key, it's the *app-specific* public key.
         *
         * Instead of just storing the entire literal string here embedded in the
         * program,  construct the key at runtime from pieces or
         * use bit manipulation (for example, XOR with some other string) to hide
         * the actual key.  The key itself is not secret information, but we don't
         * want to make it easy for an attacker to replace the public key with one
         * of their own and then fake messages from the server.
         */
        base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6Lw1Zk3YBf89mzLT+lRa9+e730phTwbl4/7adcvs6NMsjMmK0gZZFiu1ToHXSsGshv8WugLah4URlorKCSw3fN6Wxdunbnc+SGtxPt1zT9ftI05vBYHHM51Q0YJRM/GEZRrCGtgR/U/2qjNpA4yeDwFBFayKiMrtwKhBLjADOp6YExGQPavzDYYobcr2p+Dz2mMp058EFnJzJHy4O8lmNEeZ7DMkLJedGUWMxVafKi+J6tvhDNvhKG5F9dJwHkE3WKqS5i8rkeFAZ1GLrJPUAf/2zor6ZKadsYNfLRlpm9aD52en8k1DmOfdmS+n03JymZkW0FdhARjygdwaUjQhYQIDAQAB";
    }

    @Override
    public void init() {
        // act has to be assigned first, because the package-name check below reads it.
        act = Heroes.s_instance;
        // Requests the Plus and Games APIs with their login, profile and games scopes, and routes
        // connection events back to this object.
        mGoogleApiClient = new GoogleApiClient.Builder(Heroes.s_instance)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            // Placeholder checks: init stops with a RuntimeException when the key still holds
            // placeholder text or the package name starts with com.example.
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (act.getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }
        // Starts deltaDNA, whose instance SendDeltaDNA later uses to record transactions.
        DDNA.instance().startSdk();
        // The advertising id is read on a background task because AdvertisingIdClient blocks and
        // does not allow calls from the main thread.
        new GetIDFA().execute();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        // Only unregisters when onResume has created a receiver.
        if (mBroadcastReceiver != null){
            Heroes.s_instance.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        // The listener only logs the notice; the inventory is read again only when Lua calls
        // doGooglePlayIaps.
        mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
            @Override
            public void receivedBroadcast() {
                // Received a broadcast notification that the inventory of items has changed
                Log.d("Cocos2d-Heroes", "IabBroadcastListener receivedBroadcast");
            }
        });
        // Play Store broadcast sent when the user's purchases change.
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        Heroes.s_instance.registerReceiver(mBroadcastReceiver, broadcastFilter);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * IabHelper gets the result first, handling the purchase flow started with RC_REQUEST; the
     * sign-in check below runs either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
        }
        if (requestCode == GOOGLE_GAMES_SIGN_IN) {
            // A completed resolution means the account problem is solved, so connecting again
            // leads to onConnected; any other result tells Lua the login was cancelled.
            if (resultCode == Activity.RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Sign-in was cancelled or failed
                onGoogleLoginCallback("false", "cancel", "false");
            }
        }
    }

    /**
     * Returns whatever GetIDFA has stored so far; before that task ends, or when the lookup
     * throws, it is the value Heroes already held.
     */
    public String doGetIDFA(Map<String, Object> args) {
        return Heroes.googleAid;
    }
    /**
     * Background lookup of the advertising id; its result is only the side effect on
     * Heroes.googleAid.
     */
    private class GetIDFA extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Heroes.s_instance);
			} catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
				// Lookup failures are only logged, leaving adInfo null so googleAid stays
				// unchanged.
				Log.i("cocos2d", "" + e);
			}
			if (adInfo != null) Heroes.googleAid = adInfo.getId();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

		}
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure, such as an account that must be chosen or consent that must be
        // given, starts the system UI; its outcome returns through onActivityResult with
        // GOOGLE_GAMES_SIGN_IN.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(act, GOOGLE_GAMES_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                onGoogleLoginCallback("false", "error:" + e, "false");
            }
        } else {
            // Without a resolution the Play services error dialog is shown and Lua gets status
            // "false" with a token such as "error:" followed by the numeric error code.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), act, REQUEST_ERRORDIALOG).show();
            onGoogleLoginCallback("false", "error:" + connectionResult.getErrorCode(), "false");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The achievement load waits for a result, so it runs in an AsyncTask instead of on the
        // main thread that delivers this callback.
        new PendingAchievements().execute("");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away; a successful reconnect runs onConnected again and reloads
        // achievements.
        mGoogleApiClient.connect();
    }

    /**
     * The stored handle is answered later by onGoogleLoginCallback, either from a failure path or
     * after the token lookup.
     */
    public void doGoogleLogin(Map<String, Object> args) {
        //Google login
        loginCallback = ((Integer) args.get("lua_callback")).intValue();
        // Cleared so game calls stay disabled until this login finishes with a token.
        isGoogleLogin = false;
        // servicesConnected also shows the Play services error dialog when it returns false.
        if (!servicesConnected()) {
            onGoogleLoginCallback("false", "cancel", "false");
            return;
        }
        // Connects only when requestPermission returns true; otherwise nothing more happens here,
        // and doGooglePlayConnect or doGooglePlayLoginCallback can continue or end the login.
        if (Heroes.s_instance.requestPermission(Manifest.permission.GET_ACCOUNTS, 1)) {
            mGoogleApiClient.connect();
        }
    }

    public void onGoogleLoginCallback(final String status, final String token, final String name) {
        // The handle is released after its one call, so a reconnect does not call it again
        final int callback = loginCallback;
        loginCallback = 0;
        if (callback == 0) return;
        // Lua must be called on the GL thread, so the answer is posted there; this also lets the
        // background token task call this method.
        Heroes.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Builds the JSON by concatenation, for example status "false", token "cancel",
                // name "false" gives {"token":"cancel","name":"false","status":"false"}.
                String value = "{\"token\":\"" + token + "\",\"name\":\"" + name + "\",\"status\":\"" + status + "\"}";
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }

    public void doGoogleLogout(Map<String, Object> args) {
        // Turning the flag off first makes achievement and leaderboard calls return early once
        // signed out.
        isGoogleLogin = false;
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    public void doGooglePlayConnect(Map<String, Object> args) {
        mGoogleApiClient.connect();
    }

    /**
     * Ends the pending login with status "false" and token "permission".
     */
    public void doGooglePlayLoginCallback(Map<String, Object> args) {
        onGoogleLoginCallback("false", "permission", "false");
    }

    public void doUnlockAchievement(final Map<String, Object> args) {
        // Needs both a finished login and a loaded buffer.
        if ((isGoogleLogin == false) || (achievementBuf == null)) return;
        //unlock achievement
        String aid = (String) args.get("aid");
        String step = (String) args.get("step");
        // Linear search of the buffer loaded at connect time for the id in "aid"; states are those
        // of that load, not refreshed after unlocks.
        int bufSize = achievementBuf.getCount();
        for (int i = 0; i < bufSize; i++) {
            Achievement ach = achievementBuf.get(i);
            String id = ach.getAchievementId();
            Log.d(TAG, "？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？");
            Log.d(TAG, "-> PendingAchievements( " + id + " ) STATE:" + ach.getState() + " TYPE:" + ach.getType());
            if (id.equals(aid)) {
                // An achievement already unlocked ends the method without a call to Play Games.
                boolean unlock = ach.getState() != Achievement.STATE_UNLOCKED;
                boolean inc = ach.getType() == Achievement.TYPE_INCREMENTAL;
                if (unlock == false) return;
                if (inc == true) {
                    // "step" is only parsed for incremental achievements, for example step "3"
                    // adds three steps; a value that is not an integer throws
                    // NumberFormatException.
                    int intStep = Integer.valueOf(step).intValue();
                    Log.d(TAG, "-> PendingAchievements( " + id + " ) increment:" + intStep + " CurrentSteps:" + ach.getCurrentSteps());
                    Games.Achievements.increment(mGoogleApiClient, aid, intStep);
                } else {
                    Log.d(TAG, "-> PendingAchievements( " + id + " ) unlock");
                    Games.Achievements.unlock(mGoogleApiClient, aid);
                }
                // Stops after the first matching id.
                return;
            } else Log.d(TAG, "？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？？");
        }
    }


    /**
     * For submit leaderboard
     */
    public void doAddLeaderboard(Map<String, Object> args) {
        // Does nothing until login has finished with a token.
        if (isGoogleLogin == false) return;
        String sid = (String) args.get("sid");
        String score = (String) args.get("score");
        // The score arrives as a string and is parsed as an int, so "1500" submits 1500 while
        // "12.5" throws NumberFormatException.
        Games.Leaderboards.submitScore(mGoogleApiClient, sid, Integer.valueOf(score).intValue());
    }

    public void doDisplayingAchievements(Map<String, Object> args) {
        if (isGoogleLogin == false) return;
        // Opens the Play Games achievements screen; the result code is not checked in
        // onActivityResult.
        Heroes.s_instance.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
    }

    public void doDisplayingLeaderboards(Map<String, Object> args) {
        if (isGoogleLogin == false) return;
        // Opens one fixed leaderboard id rather than the full leaderboard list.
        Heroes.s_instance.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, "CgkI_bTc5KcYEAIQDw"), REQUEST_LEADERBOARD);
    }

    /**
     * User id from payment init, added as "uid" to the tracking events sent after a successful
     * purchase.
     */
    public String uid;

    public void doInitGooglePlayPayment(final Map<String, Object> args) {
        // This handle is answered "ok" on every path, whether or not billing became usable;
        // callers learn that from later "error" or "ERROR" answers.
        final int initCallback = ((Integer) args.get("lua_callback")).intValue();
        uid = (String) args.get("userid");

        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put("userid", uid);
        // Forwards the incoming args, which carry "userid", to the tracking plugin as its customer
        // user id.
        SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_APPSFLYER, "setCustomerUserId", args);

        if (!servicesConnected()) {
            mHelper = null;
            Heroes.s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, "ok");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                }
            });
            return;
        }
        // Setup is asynchronous; mHelper is assigned before setup finishes, and the listener sets
        // it back to null on failure.
        mHelper = new IabHelper(act, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    mHelper = null;
                }
                Heroes.s_instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, "ok");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                    }
                });
            }
        });
    }

    // A purchase that the user still has to consume is answered as for an empty product list
    public void doCheckGooglePayment(Map<String, Object> args) {
        // Overwrites "purchases" with an empty list, so the query returns no prices and Lua mainly
        // receives the first unconsumed purchase.
        args.put("purchases", "[]");
        doGooglePlayIaps(args);
    }

    public void doGooglePlayIaps(final Map<String, Object> args) {
        // Runs on the UI thread, where IabHelper's asynchronous calls are started.
        Heroes.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every answer on this path is a string: "error" on failure, otherwise the JSON
                // built in the listener.
                final int initCallback = ((Integer) args.get("lua_callback")).intValue();
                String purchases = (String) args.get("purchases");

                if (!servicesConnected()) {
                    Heroes.s_instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, "error");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                        }
                    });
                    return;
                }

                skuList = new ArrayList<String>();
                try {
                    // "purchases" must be a JSON array of SKU strings; a parse error is only
                    // printed, leaving skuList with the entries read before it, and the query
                    // still runs.
                    JSONArray jsonArray = new JSONArray(purchases);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        skuList.add(jsonArray.getString(i));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Without a successful doInitGooglePlayPayment there is no helper, so Lua gets
                // "error".
                if (mHelper == null) {
                    Heroes.s_instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, "error");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                        }
                    });

                } else {
                    // try to get product detail first and try to check user still need to consume his lost purchases;
                    mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                        // Answers Lua with JSON such as {"priceList":{"sku1":"USD
                        // 0.99"},"purchase":{...}}; "purchase" appears only when an owned purchase
                        // is found.
                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inventory) {
                            Map<String, Object> iapInfo = new HashMap<String, Object>();
                            Map<String, String> priceList = new HashMap<String, String>();
                            if (result.isFailure() || (inventory == null)) {
                                // handle error here
                                Log.d(TAG, "Query inventory ????????????????? error");
                                Heroes.s_instance.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, "error");
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                                    }
                                });
                            } else {
                                // SKUs the store does not know return null details and are left
                                // out of priceList.
                                for (String str : skuList) {
                                    SkuDetails skuDet = inventory.getSkuDetails(str);
                                    if (skuDet != null)
                                        priceList.put(str, skuDet.getCurrency() + " " + skuDet.getPrice());
                                }
                                iapInfo.put("priceList", priceList);
                                // report the first unconsumed purchase so it can be consumed
                                for (String str : inventory.getAllPurchase()) {
                                    // Only the first purchase returned is reported and becomes
                                    // currentPurchase, so several pending purchases take several
                                    // query and consume rounds.
                                    Purchase gasPurchase = inventory.getPurchase(str);
                                    if (gasPurchase != null) {
                                        Log.d(TAG, "We have gas. Consuming it.");
                                        currentPurchase = gasPurchase;
                                        GPResult res = new GPResult();
                                        // A payload holds the order JSON written at launch;
                                        // without one, the order id stored under the SKU is used,
                                        // and "error" when none was stored.
                                        if(gasPurchase.getDeveloperPayload() != null && !gasPurchase.getDeveloperPayload().isEmpty()) {
                                            GPOrderInfo orderInfo = parseOrderInfo(gasPurchase.getDeveloperPayload());
                                            res.setOrderId(orderInfo.getOrderId());
                                        } else {
                                            String oid = Cocos2dxHelper.getStringForKey(gasPurchase.getSku(), "");
                                            if (oid.isEmpty()) {
                                                res.setOrderId("error");
                                            } else {
                                                res.setOrderId(oid);
                                            }
                                        }
                                        // Clears the stored order id once it has been read, so a
                                        // later purchase of the same SKU does not reuse it.
                                        Cocos2dxHelper.setStringForKey(gasPurchase.getSku(), "");
                                        res.setProductId(gasPurchase.getSku());
                                        res.setOriginalJson(gasPurchase.getOriginalJson());
                                        res.setSignature(gasPurchase.getSignature());
                                        iapInfo.put("purchase", res);
                                        break;
                                    }
                                }

                                // deepSerialize includes nested maps and the GPResult fields,
                                // while "*.class" drops the class name flexjson would otherwise
                                // add.
                                final String iapString = new JSONSerializer().exclude("*.class").deepSerialize(iapInfo);

                                Log.d(TAG, "Query inventory ================== " + iapString);
                                Heroes.s_instance.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(initCallback, iapString);
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(initCallback);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    public void doGooglePlayPaymentUI(Map<String, Object> args) {
        // The handle and ids are kept in fields because the answer comes later through
        // mPurchaseFinishedListener.
        paymentCallback = ((Integer) args.get("lua_callback")).intValue();
        productId = (String) args.get("pId");
        orderId = (String) args.get("oId");
        String currency = (String) args.get("currency");
        String amount = (String) args.get("amount");
        // Saves the order id under the product id before launch; the result path falls back to it
        // when the purchase has no payload.
        Cocos2dxHelper.setStringForKey(productId, orderId);
        // "amount" must parse as a float; a bad value throws here before Lua gets any answer.
        float amt = Float.valueOf(amount);
        final GPOrderInfo orderInfo = new GPOrderInfo();
        orderInfo.setCurrency(currency);
        orderInfo.setAmount(amt);
        orderInfo.setOrderId(orderId);
        orderInfo.setProductId(productId);
        JSONSerializer jsonSerializer = new JSONSerializer();
        // The serialized GPOrderInfo becomes the purchase's developer payload, which
        // parseOrderInfo reads back when the purchase completes.
        final String json = jsonSerializer.deepSerialize(orderInfo);
        // Without a helper, Lua gets "ERROR" at once through returnErrorBack.
        if (mHelper == null) {
            returnErrorBack();
        } else {
            Heroes.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // RC_REQUEST ties the Play result to IabHelper in onActivityResult.
                    mHelper.launchPurchaseFlow(act, productId, RC_REQUEST, mPurchaseFinishedListener, json);
                }
            });
        }
    }

    public void doConsumeAsync(Map<String, Object> args) {
        // Stored in a field because mConsumeFinishedListener answers it once the consume finishes.
        consumeAsyncCallback = ((Integer) args.get("lua_callback")).intValue();

        // Without a helper there is nothing to consume, so Lua gets "ok" at once.
        if (mHelper == null) {
            Heroes.s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeAsyncCallback, "ok");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeAsyncCallback);
                }
            });
        } else {
            Heroes.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPurchase != null) {
                        Log.d(TAG, "AAAAA ???? doConsumeAsync: " + currentPurchase.getSku());
                        Log.d(TAG, "AAAAA ???? doConsumeAsync: " + currentPurchase.getSku());
                        // Consumes the purchase last stored by the inventory query or by
                        // doPaymentVerify.
                        mHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
                    }
                }
            });
        }
    }

    /**
     * Keeps the purchase for a later doConsumeAsync and hands Lua the product id, order id,
     * original JSON and signature, for example {"orderId":"A1","productId":"gem1",...}.
     */
    public void doPaymentVerify(Purchase purchase, String oid) {
        currentPurchase = purchase;
        GPResult res = new GPResult();
        res.setProductId(purchase.getSku());
        res.setOrderId(oid);
        res.setOriginalJson(purchase.getOriginalJson());
        res.setSignature(purchase.getSignature());
        final String returnLuaString = new JSONSerializer().exclude("*.class").deepSerialize(res);
        Heroes.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paymentCallback, returnLuaString);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(paymentCallback);
            }
        });
    }

    /**
     * Reports "ERROR" to the current payment handle and releases it.
     */
    public void returnErrorBack() {
        Heroes.s_instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paymentCallback, "ERROR");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(paymentCallback);
            }
        });
    }

    // callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after IabHelper has handled the activity result of a purchase flow.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Every failure, user cancel included, reaches Lua as "ERROR".
            if (result.isFailure()) {
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    // TO-DO : Return back to APP
                }
                returnErrorBack();
                return;
            }

            if (purchase != null) {
                // With a payload, the order id comes from the launch-time JSON, and the purchase
                // is also reported to the tracking plugins with SKU, currency, amount, order id,
                // product id and uid.
                if(purchase.getDeveloperPayload() != null && !purchase.getDeveloperPayload().isEmpty()) {
                    GPOrderInfo orderInfo = parseOrderInfo(purchase.getDeveloperPayload());
                    doPaymentVerify(purchase, orderInfo.getOrderId());
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("sku", purchase.getSku());
                    args.put("currency", orderInfo.currency);
                    args.put("amount", orderInfo.amount);
                    args.put("orderId", orderInfo.orderId);
					args.put("productId", orderInfo.productId);
                    args.put("uid", uid);
					SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_APPSFLYER, "trackGoogleIABEvent", args);
					SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_MAT, "trackGoogleIABEvent", args);
					SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_ADJUST, "sendGoogleIABEvent", args);
                } else {
                    // Without a payload the order id saved by doGooglePlayPaymentUI is used, or
                    // "error" when none was stored; no tracking events are sent on this path.
                    String oid = Cocos2dxHelper.getStringForKey(purchase.getSku(), "");
                    if (oid.isEmpty()) {
                        doPaymentVerify(purchase, "error");
                    } else {
                        doPaymentVerify(purchase, oid);
                    }
                }
                // Clears the stored order id for this SKU whichever branch ran.
                Cocos2dxHelper.setStringForKey(purchase.getSku(), "");
            } else {
                // A success result without purchase data is treated as failure.
                returnErrorBack();
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The consume outcome is only logged; Lua always gets "ok".
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "AAAAA ???? Consumption finished. Purchase: " + result.isSuccess());
            Log.d(TAG, "AAAAA ???? Consumption finished. Purchase: " + purchase
                    + ", result: " + result);

            Heroes.s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeAsyncCallback, "ok");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeAsyncCallback);
                }
            });
        }
    };

    /**
     * Reads the payload written by doGooglePlayPaymentUI, for example
     * {"currency":"USD","amount":0.99,"orderId":"A1","productId":"gem1"}; missing or null keys
     * leave GPOrderInfo's defaults and extra keys are ignored.
     */
    private GPOrderInfo parseOrderInfo(String payload) {
        try {
            JSONObject object = new JSONObject(payload);
            GPOrderInfo orderInfo = new GPOrderInfo();
            if (!object.isNull("currency")) orderInfo.setCurrency(object.getString("currency"));
            if (!object.isNull("amount")) orderInfo.setAmount((float) object.getDouble("amount"));
            if (!object.isNull("orderId")) orderInfo.setOrderId(object.getString("orderId"));
            if (!object.isNull("productId")) orderInfo.setProductId(object.getString("productId"));
            return orderInfo;
        } catch (JSONException e) {
            // Malformed JSON becomes an unchecked IllegalArgumentException, which leaves the
            // billing listener that called this method.
            throw new IllegalArgumentException(e);
        }
    }

    public boolean verifyDeveloperPayload(Purchase p) {
        Log.d(TAG, "verifyDeveloperPayload:" + p.getOrderId() + "," + p.getSku() + "," + p.getDeveloperPayload());
        return true;
    }

    public void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        // alert builds a dialog, so complain has to run on the UI thread.
        alert("Error: " + message);
    }

    public void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(act);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Helper function to start video recording
     */
    public void showVideoRecordingOverlay (Map<String, Object> args) {
        // Any exception, such as a client that is not connected, is printed and dropped; request
        // code 777 is not handled in onActivityResult.
        try {
            Intent intent = Games.Videos.getOverlayRecordingIntent(mGoogleApiClient);
            Heroes.s_instance.startActivityForResult(intent , 777);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; on failure the Play services error dialog is posted to the UI thread, so
     * callers get false before the dialog appears.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Heroes.s_instance);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            Heroes.s_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Request code 0 is not matched in onActivityResult; the cancel and dismiss
                    // listeners below only log.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, Heroes.s_instance, 0);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d(TAG, "OnCancelListener");
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.d(TAG, "OnDismissListener");
                        }
                    });
                    dialog.show();
                }
            });
            return false;
        }
    }


    /**
     * getToken blocks on the network, so it runs off the main thread; params[0] is the account
     * name from PendingAchievements.
     */
    private class GetAuthToken extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String token = "";
            String email = "";

            try {
                email = params[0];
                token = GoogleAuthUtil.getToken(act,
                        email, "oauth2:https://www.googleapis.com/auth/plus.login");

                // The flag is set before Lua is told, so game calls work as soon as Lua sees
                // status "true".
                isGoogleLogin = true;
                onGoogleLoginCallback("true", token, email);

                return token;
            } catch (GooglePlayServicesAvailabilityException playEx) {
                // Each failure becomes the token text "error " plus the exception, sent with
                // status "false".
                email = "error "+playEx;
            } catch (UserRecoverableAuthException userAuthEx) {
                email = "error "+userAuthEx;
            } catch (IOException transientEx) {
                email = "error "+transientEx;
            } catch (GoogleAuthException authEx) {
                email = "error "+authEx;
            }
            onGoogleLoginCallback("false", email, "false");
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Started from onConnected; it loads achievements and then starts the token lookup whatever
     * the load returned.
     */
    private class PendingAchievements extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(mGoogleApiClient, false);
            // Waits up to 30 seconds; a timeout shows up as a status other than STATUS_OK and
            // takes the failure branch.
            Achievements.LoadAchievementsResult achievementsResult = pendingResult.await(30, TimeUnit.SECONDS);
            int status = achievementsResult.getStatus().getStatusCode();
            // The old buffer is released before it is replaced so the data it holds is freed.
            if (achievementBuf != null) achievementBuf.release();
            if (status != GamesStatusCodes.STATUS_OK) {
                achievementsResult.release();
                achievementBuf = null;
            } else {
                achievementBuf = achievementsResult.getAchievements();
            }

            String name = Games.getCurrentAccountName(mGoogleApiClient);
            // The token lookup is chained here, so login finishes only after the achievement load
            // has ended.
            new GetAuthToken().execute(name);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * "params" is JSON where productId, productName and virtualCurrency must be JSON strings,
     * because of the casts; realCurrency is read with getString and may also be a number.
     */
    public void SendDeltaDNA(final  Map<String, Object> args) {
        final String params = (String) args.get("params");
        String productId = null;
        String productName = null;
        String virtualCurrency = null;
        String realCurrency = null;
        try {

            JSONObject object = new JSONObject(params);
            productId = (String) object.get("productId");
            productName = (String) object.get("productName");
            virtualCurrency = (String) object.get("virtualCurrency");
            realCurrency = object.getString("realCurrency");
        } catch (JSONException e) {
            // A bad JSON value is only printed, leaving later fields null, and the float parsing
            // below then throws.
            e.printStackTrace();
        }

		// Virtual cost is truncated to whole Gold, for example "12.7" gives 12; the real cost
		// string is parsed as a USD amount and passed through Product.convertCurrency.
		Transaction iapEvent = new Transaction(
				productName, "PURCHASE",
				new Product()
						.addVirtualCurrency("Gold", "PREMIUM", (int)Float.parseFloat(virtualCurrency)), // virtual cost
				new Product()
						.setRealCurrency("USD", Product.convertCurrency(DDNA.instance(), "USD", Float.parseFloat(realCurrency))) // real cost in USD
		)
				.setProductId(productId)
				.setServer("GOOGLE");

		// Sends the transaction through the SDK started in init.
		DDNA.instance().recordEvent(iapEvent);
    }
}
