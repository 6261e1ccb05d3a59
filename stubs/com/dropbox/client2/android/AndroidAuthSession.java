/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession (not to be had here); Dropbox's sign-in is
 * not rebuilt and no sign-in screen opens. startOAuth2Authentication signs the session in, as if
 * the user had gone to the sign-in screen and allowed the app; from then on
 * authenticationSuccessful() is true, so the activity runs the waiting upload on its next
 * onResume, and later uploads at once.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private boolean _signedIn = false;

    /**
     * The stand-in's sign-in needs no app key.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair) {
    }

    public void startOAuth2Authentication(Context context) {
        _signedIn = true;
    }

    public boolean authenticationSuccessful() {
        return _signedIn;
    }

    /**
     * Nothing is left to finish: the stand-in's sign-in is complete once started.
     */
    public void finishAuthentication() {
    }
}
