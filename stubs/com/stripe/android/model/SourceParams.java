/*
 * Stand-in for Stripe's SourceParams (not to be had here): what Stripe.createSource is asked to
 * make. The billing stand-in reads nothing from it.
 */
package com.stripe.android.model;

public class SourceParams {
    private SourceParams() {
    }

    public static SourceParams createCardParams(Card card) {
        return new SourceParams();
    }
}
