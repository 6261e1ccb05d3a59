/*
 * Stand-in for Stripe's EphemeralKeyUpdateListener (not to be had here): how an
 * EphemeralKeyProvider hands the key's JSON text to CustomerSession.
 */
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String rawKey);
}
