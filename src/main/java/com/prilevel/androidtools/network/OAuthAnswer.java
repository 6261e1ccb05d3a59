package com.prilevel.androidtools.network;

import com.prilevel.androidtools.interfaces.HttpOnSuccess;
import com.prilevel.androidtools.oauth2.OAuthResponse;

import io.reactivex.SingleObserver;

/**
 * The observer of a token request. doOnSuccess runs on the request's thread, before the observer
 * methods, and passes a successful response on to the handler set with setOnSuccess.
 */
public abstract class OAuthAnswer implements SingleObserver<OAuthResponse> {
    private HttpOnSuccess<OAuthResponse> _onSuccess;

    public void setOnSuccess(HttpOnSuccess<OAuthResponse> onSuccess) {
        _onSuccess = onSuccess;
    }

    /**
     * Without a handler, nothing happens.
     */
    public void doOnSuccess(OAuthResponse response) {
        if (_onSuccess != null) _onSuccess.doOnSuccess(response);
    }
}
