/*
 * Stand-in for Stripe's Token (not to be had here): a card token, made by the Stripe stand-in.
 */
package com.stripe.android.model;

public class Token {
    private final String _id;

    public Token(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
