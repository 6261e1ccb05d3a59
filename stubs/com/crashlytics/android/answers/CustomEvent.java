/*
 * Stand-in for Crashlytics' Answers custom event (not to be had here): just its name; see Answers.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
