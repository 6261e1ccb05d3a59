/*
 * Stand-in for Google Play services' UserRecoverableAuthException (not to be had here): the user
 * has to consent first, on the screen that getIntent() opens (see GoogleAuthUtil).
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent _intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        _intent = intent;
    }

    public Intent getIntent() {
        return new Intent(_intent);
    }
}
