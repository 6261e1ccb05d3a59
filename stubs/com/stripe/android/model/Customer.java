/*
 * Stand-in for Stripe's Customer (not to be had here): the customer that CustomerSession reads
 * from the ephemeral key.
 */
package com.stripe.android.model;

public class Customer {
    private final String _id;

    public Customer(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
