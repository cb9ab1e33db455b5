/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): an exception that its calls declare. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
