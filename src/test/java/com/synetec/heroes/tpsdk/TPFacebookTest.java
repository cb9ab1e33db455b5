/*
 * Exercises TPFacebook through JniMethod calls, with the Facebook SDK's current token and profile
 * set in process and its screens caught as the activities Heroes starts. Each check reads one of
 * three things: the JSON or word answered to a Lua handle, the intent and parameters of the
 * started activity, or the SDK's own log. The results of login and dialogs are fed back through
 * callOnActivityResult on Heroes, the way those screens would return them.
 */
package com.synetec.heroes.tpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.share.widget.LikeView;
import com.synetec.heroes.Heroes;
import com.synetec.heroes.Host;
import com.synetec.heroes.JniMethod;
import com.synetec.heroes.fb.FacebookLikeActivity;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TPFacebookTest {
    /**
     * The request code the tests expect the Facebook login screen to be started with.
     */
    private static final int LOGIN_REQUEST = 64206;
    private Heroes heroes;

    @Before
    public void setUp() {
        heroes = Host.launch().get();
        Host.initSDKManager("1");
    }

    /**
     * Makes current a token for user 42 that expires expiresInMs from now; a negative value, as in
     * the expired-token test, gives a token that has already run out.
     */
    private static void storeToken(long expiresInMs) {
        AccessToken.setCurrentAccessToken(new AccessToken("tok-1", "YOUR_FACEBOOK_APP_ID", "42",
                Arrays.asList("public_profile"), null, null, new Date(System.currentTimeMillis() + expiresInMs), null));
    }

    /**
     * Idles the main looper first so posted work has run, then takes the next activity started for
     * a result; Robolectric gives null when there is none.
     */
    private ShadowActivity.IntentForResult started() {
        Host.idle();
        return shadowOf(heroes).getNextStartedActivityForResult();
    }

    /** The parameters of the dialog that the SDK started. */
    private Bundle dialogParams() {
        // The dialog intent carries its arguments in a bundle extra, and that extra's params
        // bundle holds the values Lua passed.
        return started().intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    @Test
    public void logsInWithTheStoredTokenOnceTheProfileIsKnownAndLogsOut() {
        storeToken(3600000);
        JniMethod.luacall_FacebookLogin("", 30);
        // The profile is set twice with different full names. Handle 30 is expected to get one
        // answer holding the first name, so the login is answered once, on the first profile.
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Hero", "Ann Hero", null));
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Hero", "Ann B. Hero", null));
        assertEquals(Arrays.asList("{\"token\":\"tok-1\",\"name\":\"Ann Hero\"}"), Host.answers(30));

        // After logout the token is expected to be cleared, so the next login starts the login
        // screen instead of answering from the stored token.
        JniMethod.luacall_FacebookLogout("", 0);
        Host.idle();
        assertNull(AccessToken.getCurrentAccessToken());
        JniMethod.luacall_FacebookLogin("", 31);
        assertEquals(LOGIN_REQUEST, started().requestCode);

        // With the profile already loaded the login is answered at once, and a logout answers nothing
        storeToken(3600000);
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Hero", "Ann Hero", null));
        JniMethod.luacall_FacebookLogin("", 37);
        JniMethod.luacall_FacebookLogout("", 0);
        assertEquals(Arrays.asList("{\"token\":\"tok-1\",\"name\":\"Ann Hero\"}"), Host.answers(37));
    }

    @Test
    public void startsLoginForAnExpiredTokenAndAnswersACancelledLogin() {
        // A token that ran out a second ago is expected to start login. A cancelled result then
        // answers token false with the literal name "name".
        storeToken(-1000);
        JniMethod.luacall_FacebookLogin("", 32);
        assertEquals(LOGIN_REQUEST, started().requestCode);
        shadowOf(heroes).callOnActivityResult(LOGIN_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("{\"token\":\"false\",\"name\":\"name\"}", Host.lua(32));
    }

    @Test
    public void sharesTheLinkWithItsTitleDescriptionAndImage() {
        // Each of the four arguments is expected to land in the dialog's params, under link, name,
        // description and picture.
        JniMethod.luacall_FacebookShare("https://example.com/game", "Heroes", "Join me", "https://example.com/i.png", 33);
        Bundle params = dialogParams();
        assertEquals("https://example.com/game", params.getString("link"));
        assertEquals("Heroes", params.getString("name"));
        assertEquals("Join me", params.getString("description"));
        assertEquals("https://example.com/i.png", params.getString("picture"));
    }

    @Test
    public void opensTheLikePage() {
        JniMethod.luacall_FacebookLike("", 0);
        Host.idle();
        Intent intent = shadowOf(heroes).getNextStartedActivity();
        assertEquals(FacebookLikeActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a fresh FacebookLikeActivity, whose content view is
        // expected to hold a LikeView as its first child.
        FacebookLikeActivity like = Robolectric.buildActivity(FacebookLikeActivity.class, intent).setup().get();
        ViewGroup content = like.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LikeView);
    }

    @Test
    public void listsInvitableFriendsAfterLoginAndAnswersErrorsOnce() {
        JniMethod.luacall_FacebookInvite(34);
        assertEquals(LOGIN_REQUEST, started().requestCode);
        shadowOf(heroes).callOnActivityResult(LOGIN_REQUEST, Activity.RESULT_CANCELED, null);
        // The whole list of answers is compared, so a second error on handle 34 from the same
        // cancelled login would fail the test.
        assertEquals(Arrays.asList("error"), Host.answers(34));

        // With a token the Graph API is asked; it is not reachable here
        storeToken(3600000);
        JniMethod.luacall_FacebookInvite(35);
        // Handle 35 is expected to get exactly one error for the failed request.
        assertEquals(Arrays.asList("error"), Host.answers(35));
    }

    @Test
    public void invitesOnlyTheSelectedFriends() {
        // Of two friends only Ann, id 7, is marked selected, so the request's to parameter is
        // expected to be 7 alone.
        JniMethod.luacall_SendFacebookInvite("[{\"id\":\"7\",\"name\":\"Ann\",\"selected\":true},"
                + "{\"id\":\"8\",\"name\":\"Bob\",\"selected\":false}]", "Help me", "Join my team", 36);
        ShadowActivity.IntentForResult dialog = started();
        Bundle params = dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("7", params.getString("to"));
        assertEquals("Help me", params.getString("title"));
        assertEquals("Join my team", params.getString("message"));
        // The SDK's screen hands its request back with the answer
        shadowOf(heroes).callOnActivityResult(dialog.requestCode, Activity.RESULT_CANCELED, dialog.intent);
        // A cancelled request dialog is expected to be answered with the word cancel on handle 36.
        assertEquals("cancel", Host.lua(36));
    }

    @Test
    public void logsTheAppEventWithItsNamedValues() {
        // Debug mode and the APP_EVENTS logging behaviour are turned on so that the SDK writes app
        // events to the log the test reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The pair whose name is empty is expected to be dropped, so its value "ignored" must not
        // appear in the logged event.
        JniMethod.luacall_SendFacebookEvent("level_up", "level", "5", "", "ignored", 0);
        String log = Host.log("FacebookSDK.AppEvents");
        assertTrue(log.contains("\"_eventName\":\"level_up\"") && log.contains("\"level\":\"5\""));
        assertTrue(!log.contains("ignored"));
    }
}
