package com.prilevel.androidtools.interfaces;

/**
 * Called with a successful result before it is handed to the answer's observer, on the thread
 * that ran the request.
 */
public interface HttpOnSuccess<T> {
    void doOnSuccess(T response);
}
