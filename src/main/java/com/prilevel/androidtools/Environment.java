package com.prilevel.androidtools;

/**
 * Process-wide switches of the library. DEBUG is false in a released app, so analytics events and
 * log lines go out; a debug build or a test may set it to true, which drops the events in
 * Answers and lets Logger send debug lines.
 */
public class Environment {
    public static boolean DEBUG = false;
}
