/*
 * Stand-in for Google Play services' GoogleAuthException (not to be had here): GoogleAuthUtil
 * could not give a token or account id.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
