/*
 * Sends login, content-view and custom analytics events to the Crashlytics Answers singleton. Each
 * method does nothing when Environment.DEBUG is true, so debug builds report no events and callers
 * need no build check of their own.
 */
package com.prilevel.androidtools;

import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

public class Answers {
    public static void logLogin(LoginEvent event){
        if(!Environment.DEBUG) com.crashlytics.android.answers.Answers.getInstance().logLogin(event);
    }

    public static void logContentView(ContentViewEvent event) {
        if(!Environment.DEBUG) com.crashlytics.android.answers.Answers.getInstance().logContentView(event);
    }

    public static void logCustom(CustomEvent event) {
        if(!Environment.DEBUG) com.crashlytics.android.answers.Answers.getInstance().logCustom(event);
    }
}
