package com.synetec.heroes.tpsdk;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keeps the events that the app hands Adjust, which refuses the placeholder app token and so
 * tracks none of them. Adjust logs a placeholder event token as malformed and keeps no token.
 */
@Implements(Adjust.class)
public class ShadowAdjust {
    private static final List<String> tracked = new ArrayList<String>();

    @Implementation
    protected static void trackEvent(AdjustEvent event) {
        tracked.add(ReflectionHelpers.getField(event, "revenue")
                + " " + ReflectionHelpers.getField(event, "currency") + " " + ReflectionHelpers.getField(event, "callbackParameters"));
    }

    /** Each tracked event as "revenue currency {callback parameters}"; a test clears it first. */
    public static List<String> tracked() {
        return tracked;
    }
}
