/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): video recording. */
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Videos {

    public Intent getOverlayRecordingIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_VIDEO_OVERLAY");
    }
}
