/*
 * Stand-in for Stripe's StripeError (not to be had here): the details of an error from Stripe's
 * servers. The stand-in talks to no server, so it always passes null where one could be given.
 */
package com.stripe.android;

public class StripeError {
    private StripeError() {
    }
}
