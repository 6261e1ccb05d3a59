/*
 * Stand-in for Stripe's EphemeralKeyProvider (not to be had here): the app fetches an ephemeral
 * key from its own server when CustomerSession asks for one.
 */
package com.stripe.android;

public interface EphemeralKeyProvider {
    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
