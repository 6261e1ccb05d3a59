/*
 * Stand-in for Crashlytics' Answers analytics (not to be had here): each event is written to
 * android.util.Log instead of being sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login");
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "content view");
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom event: " + event.name);
    }
}
