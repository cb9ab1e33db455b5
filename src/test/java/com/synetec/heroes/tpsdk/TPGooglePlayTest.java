/*
 * Exercises TPGooglePlay, and the analytics and Games calls around it, on a device whose Play
 * Store billing is the PlayStoreBilling that Host binds. That billing knows no product until one
 * is added, refuses every buy and holds no purchase. SDKManager is set up with ids 2, 101, 102,
 * 104 and 105, and each payment test first gets ok on handle 10. Purchases are finished either by
 * feeding Heroes an activity result or by calling the SDK's purchase listener directly. Sign-in
 * goes through a device account and the accounts permission request.
 */
package com.synetec.heroes.tpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.synetec.heroes.Heroes;
import com.synetec.heroes.Host;
import com.synetec.heroes.JniMethod;
import com.synetec.heroes.SDKManager;
import com.synetec.heroes.tpsdk.googleplay.IabResult;
import com.synetec.heroes.tpsdk.googleplay.Purchase;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdjust.class)
public class TPGooglePlayTest {
    private Heroes heroes;

    @Before
    public void setUp() {
        heroes = Host.launch().get();
        Host.initSDKManager("2|101|102|104|105");
        ShadowAdjust.tracked().clear();
    }

    /**
     * Billing setup is expected to answer ok, because the bound billing reports in-app billing as
     * supported.
     */
    private void initPayment() {
        JniMethod.luacall_InitGooglePlay("user-7", "", 10);
        assertEquals("ok", Host.lua(10));
    }

    @Test
    public void listsThePricesOfTheProductsTheStoreKnows() throws Exception {
        // Only gems_100 is added, so gems_500 is expected to be missing from the price list rather
        // than listed without a price.
        Host.billing.addProduct("gems_100", "0.99", "USD");
        initPayment();
        JniMethod.luacall_PurchaseList("[\"gems_100\",\"gems_500\"]", 11);
        JSONObject prices = new JSONObject(Host.lua(11)).getJSONObject("priceList");
        // The price is expected as the currency code, a space and then the price: USD and 0.99
        // give "USD 0.99".
        assertEquals("USD 0.99", prices.getString("gems_100"));
        assertFalse(prices.has("gems_500"));

        // The bound billing holds no purchase, so the check is expected to answer an empty price
        // list and no purchase key.
        JniMethod.luacall_CheckGooglePayment(12);
        JSONObject check = new JSONObject(Host.lua(12));
        assertEquals(0, check.getJSONObject("priceList").length());
        assertFalse(check.has("purchase"));
    }

    @Test
    public void refusesARefusedBuyAndAPurchaseThatDoesNotVerify() {
        initPayment();
        // The bound billing answers every buy request with an error, so handle 13 is expected to
        // get ERROR at once.
        JniMethod.luacall_GooglePlayPaymentUI("gems_100", "order-1", "USD", "0.99", 13);
        assertEquals(Arrays.asList("ERROR"), Host.answers(13));

        // A well-formed result whose signature is expected not to verify. Sent under request code
        // 10001, it should add a second ERROR and send no af_purchase event to AppsFlyer.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
        shadowOf(heroes).callOnActivityResult(10001, Activity.RESULT_OK, forged);
        assertEquals(Arrays.asList("ERROR", "ERROR"), Host.answers(13));
        // A cancelled result is also expected to answer handle 13, making three answers.
        shadowOf(heroes).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals(3, Host.answers(13).size());
        assertFalse(Host.log("AppsFlyer").contains("af_purchase"));
    }

    @Test
    public void answersAPaidPurchaseHandsItOnAndConsumesIt() throws Exception {
        initPayment();
        JniMethod.luacall_GooglePlayPaymentUI("gems_100", "order-1", "USD", "2.5", 14);
        // The purchase listener is called directly to skip the buy screen. getSDK(2) is cast, so
        // id 2 must map to TPGooglePlay.
        TPGooglePlay googlePlay = (TPGooglePlay) SDKManager.getInstance().getSDK(2);
        // The developer payload is JSON carried as a quoted string inside the purchase JSON. The
        // answer is expected to take its orderId from the payload, order-1, and not from the
        // store's GPA.1.
        String payload = "{\"currency\":\"USD\",\"amount\":2.5,\"orderId\":\"order-1\",\"productId\":\"gems_100\"}";
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseToken\":\"t\",\"developerPayload\":" + JSONObject.quote(payload) + "}";
        googlePlay.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(json, "c2ln"));

        JSONObject result = new JSONObject(Host.lua(14));
        assertEquals("order-1", result.getString("orderId"));
        assertEquals("gems_100", result.getString("productId"));
        assertEquals(json, result.getString("originalJson"));
        assertEquals("c2ln", result.getString("signature"));
        // (?s) lets .* cross the new lines that Host.log puts between messages.
        assertTrue(Host.log("AppsFlyer").matches("(?s).*event af_purchase \\{.*af_content_id=gems_100.*"));
        assertTrue(Host.log("AppsFlyer").matches("(?s).*af_purchase \\{.*af_currency=USD.*af_revenue=2.5.*"));
        assertTrue(Host.log("Tune").matches("(?s).*event purchase revenue=2.5 currency=USD.* advertiserRefId=order-1 .*"));
        assertTrue(Host.log("Adjust").contains("Malformed Event Token 'EVENT_TOKEN_PURCHASE'"));
        // Adjust is expected to log the purchase token as malformed and still track one event,
        // with revenue 2.5, currency USD and the sku as its callback parameter.
        assertEquals(Arrays.asList("2.5 USD {sku=gems_100}"), ShadowAdjust.tracked());

        JniMethod.luacall_ConsumeAsync("gems_100", 15);
        assertEquals("ok", Host.lua(15));
    }

    /**
     * Adds a Google account holding a plus.login token to the device, then calls GoogleLogin on
     * handle 20. It grants or denies the accounts permission request, which is expected under
     * request code 1.
     */
    private void signIn(boolean grant) {
        Account account = new Account("hero@example.com", "com.google");
        AccountManager accounts = AccountManager.get(heroes);
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.login", "token-1");
        JniMethod.luacall_GoogleLogin("", 20);
        Host.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(heroes).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // The result goes straight to Heroes, as the system would deliver it after the user chose.
        heroes.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Host.idle();
    }

    @Test
    public void signsInWithTheDevicesAccountOnceAccountsMayBeRead() throws Exception {
        signIn(true);
        JSONObject login = new JSONObject(Host.lua(20));
        assertEquals("true", login.getString("status"));
        assertEquals("token-1", login.getString("token"));
        assertEquals("hero@example.com", login.getString("name"));
    }

    @Test
    public void answersARefusedAccountsPermissionWithFalse() throws Exception {
        signIn(false);
        assertEquals("false", new JSONObject(Host.lua(20)).getString("status"));
    }

    @Test
    public void unlocksAchievementsAndSubmitsScoresOnlyAfterSignIn() {
        // Registers three achievements: a standard one, an incremental one at 10 steps, and an
        // incremental one already unlocked at 50.
        Achievement standard = Games.Achievements.add("ach_first_win", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0);
        Achievement steps = Games.Achievements.add("ach_hundred_wins", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 10);
        Achievement done = Games.Achievements.add("ach_done", Achievement.TYPE_INCREMENTAL, Achievement.STATE_UNLOCKED, 50);
        // Before sign-in the unlock and the score are expected to change nothing: the state stays
        // revealed and lb_before has no score.
        JniMethod.luacall_unlockAchievement("ach_first_win", "1", 0);
        JniMethod.luacall_AddLeaderboard("900", "lb_before", 0);
        assertEquals(Achievement.STATE_REVEALED, standard.getState());
        assertEquals(null, Games.Leaderboards.getScore("lb_before"));

        signIn(true);
        JniMethod.luacall_unlockAchievement("ach_first_win", "1", 0);
        // Five steps take ach_hundred_wins from 10 to 15; the same five on the unlocked ach_done
        // are expected to leave it at 50.
        JniMethod.luacall_unlockAchievement("ach_hundred_wins", "5", 0);
        JniMethod.luacall_unlockAchievement("ach_done", "5", 0);
        JniMethod.luacall_AddLeaderboard("1200", "lb_wins", 0);
        assertEquals(Achievement.STATE_UNLOCKED, standard.getState());
        assertEquals(15, steps.getCurrentSteps());
        assertEquals(50, done.getCurrentSteps());
        assertEquals(Long.valueOf(1200), Games.Leaderboards.getScore("lb_wins"));
    }

    @Test
    public void showsAchievementsAndLeaderboardsAfterSignIn() {
        signIn(true);
        JniMethod.luacall_DisplayingAchievements("", 0);
        // Each call is expected to start a Games screen for a result; the two are told apart by
        // their intent action.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(heroes).getNextStartedActivityForResult().intent.getAction());
        JniMethod.luacall_DisplayingLeaderboards("", 0);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shadowOf(heroes).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void showsTheRecordingOverlayAndLogsAFlurryEvent() {
        // This test does not sign in, so the overlay and the Flurry event are expected without it.
        JniMethod.luacall_ShowGoogleRecording("boss_fight", "user-7");
        Host.idle();
        assertEquals("com.google.android.gms.games.SHOW_VIDEO_OVERLAY", shadowOf(heroes).getNextStartedActivityForResult().intent.getAction());
        // The Flurry event is expected to be timed and to carry the user id as UserID.
        assertTrue(Host.log("Flurry").contains("event boss_fight {UserID=user-7} timed"));
    }

    @Test
    public void recordsTheDeltaDnaPurchaseInTheCurrencysMinorUnits() throws Exception {
        // The real-currency price 4.99 is expected as 499 minor units, and the virtual currency
        // 100 as the integer 100.
        JniMethod.luacall_DeltaDNASDK("{\"productId\":\"gems_100\",\"productName\":\"Gems\",\"virtualCurrency\":\"100\",\"realCurrency\":\"4.99\"}", 0);
        String log = Host.log("DDNA");
        // Skips the 9 characters of "recorded " and parses what follows the first such match as
        // the recorded event's JSON.
        JSONObject params = new JSONObject(log.substring(log.indexOf("recorded ") + 9).trim()).getJSONObject("eventParams");
        assertEquals("gems_100", params.getString("productID"));
        assertEquals(499, params.getJSONObject("productsSpent").getJSONObject("realCurrency").getInt("realCurrencyAmount"));
        assertEquals(100, params.getJSONObject("productsReceived").getJSONArray("virtualCurrencies")
                .getJSONObject(0).getJSONObject("virtualCurrency").getInt("virtualCurrencyAmount"));
    }
}
