/*
 * Stand-in for the Facebook SDK's AccessToken (not to be had here): the token and user id that
 * the last successful sign-in gave back (see CallbackManager), kept for the process until
 * LoginManager.logOut. It holds no made-up account: it is null until a sign-in screen answers.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken _current = null;

    private final String _token;
    private final String _userId;

    public AccessToken(String token, String userId) {
        _token = token;
        _userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return _current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        _current = accessToken;
    }

    public String getToken() {
        return _token;
    }

    public String getUserId() {
        return _userId;
    }
}
