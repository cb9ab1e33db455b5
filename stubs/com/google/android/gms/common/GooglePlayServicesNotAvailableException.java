/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): an exception that its calls declare. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
