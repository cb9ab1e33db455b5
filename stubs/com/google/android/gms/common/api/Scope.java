/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): names an OAuth scope that a client asks for. */
package com.google.android.gms.common.api;

public final class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
