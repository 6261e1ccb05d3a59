/*
 * Keeps the current OAuth token in memory and in preferences, and gets new tokens through
 * OAuthHelper using the requests subclasses build for password login and refresh. The token is
 * loaded from PreferencesController in the constructor. Each successful response passes through
 * OnSuccess, which replaces the in-memory token and writes it back to preferences. getToken and
 * refreshAccessToken share one monitor, so an expiry check and the refresh it starts run as one
 * step per instance.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.network.OAuthAnswer;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.OAuthResponse;
import com.prilevel.androidtools.oauth2.Token;
import com.prilevel.androidtools.tools.Locker;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

public abstract class OAuthController {
    /**
     * Guards the expiry check and the refresh call. Java monitors are reentrant, so getToken can
     * call refreshAccessToken while holding it.
     */
    private final Object _lock = new Object[0];
    private static OAuthController _instance;
    private OAuthHelper _helper;
    private Token _token;
    protected abstract OAuthRequest getAccessTokenRequest(String login, String password);
    protected abstract OAuthRequest getRefreshAccessTokenRequest(Token token);

    public static OAuthController getInstance() {
        return _instance;
    }

    public static void setInstance(OAuthController instance) {
        _instance = instance;
    }

    protected OAuthHelper getHelper() {
        return _helper;
    }

    public Token getToken() {
        return _token;
    }

    public OAuthController(Context ctx, OAuthHelper helper) {
        this._helper = helper;
        // Whatever token was last saved becomes the starting value, possibly null if none was
        // stored.
        this._token = new PreferencesController(ctx).getOAuthToken();
    }

    @SuppressWarnings("ConstantConditions")
    public Token getToken(@NonNull Context ctx, boolean checkExpired) {
        synchronized (_lock) {
            // Expects a stored token, since isExpired is called on it directly. After starting the
            // refresh with a new Locker it returns _token, which changes only once OnSuccess has
            // run.
            if (checkExpired && _token.isExpired()) refreshAccessToken(ctx, new CustomOAuthAnswer(ctx), new Locker());
            return _token;
        }
    }

    public Token getToken(@NonNull Context ctx) {
        return getToken(ctx, true);
    }

    public boolean isRefreshToken() {
        // True only when a token exists and it holds a non-empty refresh token.
        return _token != null && !TextUtils.isEmpty(_token.getRefreshToken());
    }

    public void requestAccessToken(@NonNull Context ctx, String login, String password, @NonNull OAuthAnswer answer) {
        // Replaces any success handler on the caller's answer, so a successful login always stores
        // the token before the caller's own callbacks see it.
        answer.setOnSuccess(new OnSuccess(ctx));
        _helper.call(ctx, getAccessTokenRequest(login, password), answer);
    }

    @SuppressWarnings("ConstantConditions")
    public void refreshAccessToken(@NonNull Context ctx, @NonNull OAuthAnswer answer, Locker locker) {
        synchronized (_lock) {
            // Runs under the same lock as getToken, so refreshes started through this method never
            // overlap on one instance.
            answer.setOnSuccess(new OnSuccess(ctx));
            _helper.call(ctx, getRefreshAccessTokenRequest(_token), answer, locker);
        }
    }

    public void refreshAccessToken(@NonNull Context ctx, @NonNull OAuthAnswer answer) {
        // A null locker is passed straight to the helper.
        refreshAccessToken(ctx, answer, null);
    }

    public Single<OAuthResponse> refreshAccessToken(@NonNull Context ctx) {
        // Not synchronized; it builds the request from the token held now and returns the helper's
        // Single for the caller to subscribe, with an answer that still stores the new token on
        // success.
        return _helper.getQuery(ctx, getRefreshAccessTokenRequest(_token), new CustomOAuthAnswer(ctx));
    }

    /**
     * Its callbacks are empty, so its only effect is the OnSuccess set in its constructor, which
     * saves the token.
     */
    private class CustomOAuthAnswer extends OAuthAnswer {
        CustomOAuthAnswer(Context ctx) {
            setOnSuccess(new OnSuccess(ctx));
        }
        @Override public void onSubscribe(Disposable d) {}
        @Override public void onSuccess(OAuthResponse value) {}
        @Override public void onError(Throwable e) {}
    }

    protected class OnSuccess implements HttpOnSuccess<OAuthResponse> {
        private Context _context;

        public OnSuccess(Context ctx) {
            _context = ctx;
        }

        @Override
        public void doOnSuccess(OAuthResponse response) {
            // Updates memory first, then preferences, so readers in this process see the new token
            // even before it is persisted.
            _token = response.getToken();
            new PreferencesController(_context).setOAuthToken(_token);
        }
    }
}
