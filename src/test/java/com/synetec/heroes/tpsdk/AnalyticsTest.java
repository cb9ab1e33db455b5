/*
 * Checks that the analytics calls Lua makes through JniMethod reach AppsFlyer, Adjust and Tune. It
 * reads the messages each SDK logs under its tag and the events ShadowAdjust keeps. Each test
 * launches the app, sets up the SDKs with ids 102, 104 and 105, and starts from an empty Adjust
 * list.
 */
package com.synetec.heroes.tpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetec.heroes.Host;
import com.synetec.heroes.JniMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdjust.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        Host.launch();
        Host.initSDKManager("102|104|105");
        // The list is a static field of ShadowAdjust, so it is cleared here for the indexes
        // checked below to count from this test's first event.
        ShadowAdjust.tracked().clear();
    }

    @Test
    public void sendsTheAppsFlyerEventWithItsNamedValues() {
        JniMethod.luacall_SendAppsFlyerEvent("level_up", "level", "5", "hero", "Ann", 0);
        // Index 1 is the text after the event name; the values are checked with contains, so their
        // order is not pinned.
        String event = Host.log("AppsFlyer").split("event level_up ")[1];
        assertTrue(event.contains("level=5") && event.contains("hero=Ann"));
    }

    @Test
    public void sendsAdjustEventsUnderTheirTokensAndAPurchaseWithItsRevenue() {
        JniMethod.luacall_SendAdjustEvent("event", "role_create", "level", "1", "server", "s1", 0);
        JniMethod.luacall_SendAdjustEvent("event", "boss_killed", "level", "1", "server", "s1", 0);
        JniMethod.luacall_SendAdjustEvent("event", "Purchase", "amount", "4.99", "currency", "USD", 0);
        String log = Host.log("Adjust");
        assertTrue(log.contains("Malformed Event Token 'EVENT_TOKEN_ROLE_CREATE'"));
        assertTrue(log.contains("Malformed Event Token 'camexgame'"));
        // Index 0 is role_create, which is expected to carry no revenue or currency; index 2, the
        // Purchase, is expected to carry 4.99 and USD.
        assertEquals("null null {event=role_create, level=1, server=s1}", ShadowAdjust.tracked().get(0));
        assertEquals("4.99 USD {event=Purchase, amount=4.99, currency=USD}", ShadowAdjust.tracked().get(2));
    }

    @Test
    public void measuresTheMatPurchaseWithItsRevenueAndCurrency() {
        JniMethod.luacall_SendMATEvent("Purchase", "amount", "4.99", "currency", "USD", 0);
        assertTrue(Host.log("Tune").contains("event Purchase revenue=4.99 currency=USD attribute1=4.99 attribute2=USD"));
    }
}
