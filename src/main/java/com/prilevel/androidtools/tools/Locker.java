package com.prilevel.androidtools.tools;

import java.util.concurrent.Semaphore;

/**
 * Makes a thread wait for a request's end. lock() blocks until unlock() is called; an unlock that
 * comes first is kept, so the lock after it returns at once. One Locker serves one request.
 */
public class Locker {
    private final Semaphore _semaphore = new Semaphore(0);

    public void lock() {
        _semaphore.acquireUninterruptibly();
    }

    public void unlock() {
        _semaphore.release();
    }
}
