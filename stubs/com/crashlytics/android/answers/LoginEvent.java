/*
 * Stand-in for Crashlytics' Answers login event (not to be had here); see Answers.
 */
package com.crashlytics.android.answers;

public class LoginEvent {
}
