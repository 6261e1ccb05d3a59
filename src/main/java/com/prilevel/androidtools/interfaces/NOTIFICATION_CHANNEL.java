package com.prilevel.androidtools.interfaces;

/**
 * Implemented by an enum: each constant is one notification channel, and name() is its id.
 */
public interface NOTIFICATION_CHANNEL {
    String name();

    /**
     * String resource of the channel's user-visible name.
     */
    int getTitleResId();

    /**
     * A NotificationCompat priority (PRIORITY_MIN..PRIORITY_MAX).
     */
    int getPriority();

    /**
     * Raw resource of the channel's sound, or 0 to keep the default sound.
     */
    int getSound();
}
