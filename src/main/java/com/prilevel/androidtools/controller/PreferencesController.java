package com.prilevel.androidtools.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevel.androidtools.oauth2.Token;

/**
 * The library's own SharedPreferences file, which keeps the OAuth token across starts.
 */
public class PreferencesController {
    private static final String PREFERENCES = "com.prilevel.androidtools";
    private static final String OAUTH_ACCESS_TOKEN = "oauth_access_token";
    private static final String OAUTH_REFRESH_TOKEN = "oauth_refresh_token";
    private static final String OAUTH_EXPIRES_AT = "oauth_expires_at";

    private SharedPreferences _preferences;

    public PreferencesController(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Null when no token is stored.
     */
    public Token getOAuthToken() {
        String accessToken = _preferences.getString(OAUTH_ACCESS_TOKEN, null);
        if (accessToken == null) return null;
        return new Token(accessToken, _preferences.getString(OAUTH_REFRESH_TOKEN, null), _preferences.getLong(OAUTH_EXPIRES_AT, 0));
    }

    /**
     * A null token removes the stored one.
     */
    public void setOAuthToken(Token token) {
        SharedPreferences.Editor editor = _preferences.edit();
        if (token == null) {
            editor.remove(OAUTH_ACCESS_TOKEN).remove(OAUTH_REFRESH_TOKEN).remove(OAUTH_EXPIRES_AT);
        } else {
            // A null refresh token is stored as none, since putString with null removes the key.
            editor.putString(OAUTH_ACCESS_TOKEN, token.getAccessToken())
                    .putString(OAUTH_REFRESH_TOKEN, token.getRefreshToken())
                    .putLong(OAUTH_EXPIRES_AT, token.getExpiresAt());
        }
        editor.apply();
    }
}
