/*
 * Stand-in for Crashlytics' Answers content view event (not to be had here); see Answers.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
}
