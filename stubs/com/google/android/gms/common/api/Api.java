/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): names an API that a client asks for. */
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
