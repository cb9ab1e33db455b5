/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): a result that the stand-in already holds. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit units) {
        return result;
    }
}
