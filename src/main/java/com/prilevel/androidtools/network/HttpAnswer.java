package com.prilevel.androidtools.network;

import io.reactivex.SingleObserver;

/**
 * The observer that HttpHelper subscribes to a request. On the request's thread, parser turns the
 * body into the result and doOnSuccess sees it; then the SingleObserver methods get it on the
 * main thread.
 */
public abstract class HttpAnswer<T> implements SingleObserver<T> {

    /**
     * A thrown exception goes to onError.
     */
    public abstract T parser(String answer);

    /**
     * Does nothing unless overridden.
     */
    public void doOnSuccess(T answer) {
    }
}
