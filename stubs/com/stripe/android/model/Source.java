/*
 * Stand-in for Stripe's Source (not to be had here): a card payment source, made by the Stripe
 * stand-in.
 */
package com.stripe.android.model;

public class Source {
    private final String _id;

    public Source(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
