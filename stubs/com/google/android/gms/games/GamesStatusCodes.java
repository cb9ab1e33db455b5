/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): status codes. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
