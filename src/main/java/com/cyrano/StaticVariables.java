/*
 * Holds one process-wide long in a static field that starts at zero and is read and replaced
 * through static accessors.
 */
package com.cyrano;

public class StaticVariables {
    private static long _lastTranscription = 0;

    public static long getLastTranscription() {
        return _lastTranscription;
    }

    public static void setLastTranscription(long _lastTranscription) {
        StaticVariables._lastTranscription = _lastTranscription;
    }
}
