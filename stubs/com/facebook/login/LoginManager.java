/*
 * Stand-in for the Facebook SDK's LoginManager (not to be had here); Facebook's sign-in service
 * is not rebuilt. logInWithReadPermissions opens a sign-in screen for a result: an activity for
 * the action ACTION_LOGIN, given the permissions in EXTRA_PERMISSIONS, started with the request
 * code REQUEST_CODE. What that screen gives back is the host's activity result (see
 * CallbackManager for its extras). When no activity handles the action, the registered callback
 * hears onError. logOut clears the current AccessToken.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";
    /**
     * Fits the 16 bits that a support Fragment allows for its request codes.
     */
    public static final int REQUEST_CODE = 0xFB01;

    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager _callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
        _callbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (_callbackManager != null)
                _callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED,
                        new Intent().putExtra(EXTRA_ERROR, "No Facebook sign-in screen"));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
