/*
 * Stand-in for the Facebook SDK's CallbackManager (not to be had here). It turns the result of
 * the sign-in screen that LoginManager.logInWithReadPermissions opened (request code
 * LoginManager.REQUEST_CODE) into the registered callback's call:
 * - RESULT_OK with the extras LoginManager.EXTRA_TOKEN and EXTRA_USER_ID: the current AccessToken
 *   is set and onSuccess is called;
 * - an extra LoginManager.EXTRA_ERROR (any result code): onError with a
 *   FacebookAuthorizationException carrying that message;
 * - RESULT_CANCELED: onCancel;
 * - RESULT_OK without a token or user id: onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> _callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /**
     * Called by LoginManager.registerCallback.
     */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        _callback = callback;
    }

    /**
     * Returns false for a request code that is not the sign-in screen's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE)
            return false;
        if (_callback == null)
            return true;

        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        if (error != null) {
            _callback.onError(new FacebookAuthorizationException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            _callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            _callback.onError(new FacebookException("The sign-in screen gave no token"));
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(token, userId));
            _callback.onSuccess(new LoginResult());
        }
        return true;
    }
}
