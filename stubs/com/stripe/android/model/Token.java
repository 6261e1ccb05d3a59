/*
 * Stand-in for Stripe's Token (not to be had here): a card token, made by the Stripe stand-in.
 * The app only learns that it was made, so it carries nothing.
 */
package com.stripe.android.model;

public class Token {
}
