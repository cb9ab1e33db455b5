/*
 * Drives TPAmazon, the SDK that SDKManager is expected to hold under id 3, through Lua's purchase,
 * fulfilment and trade-check calls. The responses the Amazon Appstore would send are fed in by
 * calling its listener methods directly, and the JSON that Lua was answered is read back through
 * Host. Every built receipt shares one sku and user, so the tests differ only in receipt id,
 * cancel date and request status.
 */
package com.synetec.heroes.tpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.synetec.heroes.Host;
import com.synetec.heroes.JniMethod;
import com.synetec.heroes.SDKManager;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPAmazonTest {
    private TPAmazon amazon;
    /**
     * The user whose id the successful purchase answer is expected to carry as userId.
     */
    private final UserData user = new UserDataBuilder().setUserId("amzn-user").setMarketplace("US").build();

    @Before
    public void setUp() {
        Host.launch();
        Host.initSDKManager("3");
        // The result of getSDK(3) is cast, so the setup fails with a ClassCastException if id 3
        // maps to another kind of SDK.
        amazon = (TPAmazon) SDKManager.getInstance().getSDK(3);
    }

    /**
     * Builds a consumable gems_100 receipt bought now. A non-null cancelled date marks it
     * cancelled, and the trade list is expected to leave it out.
     */
    private static Receipt receipt(String id, Date cancelled) {
        return new ReceiptBuilder().setReceiptId(id).setSku("gems_100").setProductType(ProductType.CONSUMABLE)
                .setPurchaseDate(new Date()).setCancelDate(cancelled).build();
    }

    @Test
    public void answersAPurchaseThatTheAppstoreCannotTakeWithItsStatus() throws Exception {
        JniMethod.luacall_AmazonPurchase("gems_100", 40);
        // With no Appstore on the device the SDK retries for a few seconds, then fails
        for (long end = System.currentTimeMillis() + 20000; Host.lua(40) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("FAILED"), Host.answers(40));
    }

    @Test
    public void answersASuccessfulPurchaseWithItsReceiptAndReportsFulfilment() throws Exception {
        JniMethod.luacall_AmazonPurchase("gems_100", 41);
        // The SUCCESSFUL response is delivered by hand, as the Appstore would deliver it, and the
        // trade on handle 41 is parsed from the last value logged for it.
        amazon.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(RequestId.fromString("r1"))
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setUserData(user).setReceipt(receipt("rcpt-1", null)).build());
        JSONObject trade = new JSONObject(Host.lua(41));
        assertEquals("rcpt-1", trade.getString("receiptId"));
        assertEquals("gems_100", trade.getString("sku"));
        assertEquals("amzn-user", trade.getString("userId"));
        JniMethod.luacall_AmazonReportFulfillment("rcpt-1");
        // The fulfilment call takes no handle, so its effect is checked in the Kiwi log rather
        // than in an answer to Lua.
        assertTrue(Host.log("Kiwi").contains("sendNotifyFulfillment"));
    }

    @Test
    public void listsPendingTradesLeavingOutCancelledOnes() throws Exception {
        JniMethod.luacall_CheckAmazonTrades(42);
        amazon.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(RequestId.fromString("r2"))
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(user).setHasMore(false)
                .setReceipts(Arrays.asList(receipt("rcpt-2", null), receipt("rcpt-3", new Date()))).build());
        // Of rcpt-2, which is not cancelled, and rcpt-3, cancelled now, only rcpt-2 is expected in
        // the answered array.
        JSONArray trades = new JSONArray(Host.lua(42));
        assertEquals(1, trades.length());
        assertEquals("rcpt-2", trades.getJSONObject(0).getString("receiptId"));
    }
}
