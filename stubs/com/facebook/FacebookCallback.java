/*
 * Stand-in for the Facebook SDK's FacebookCallback (not to be had here): how CallbackManager
 * reports the sign-in screen's result.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
