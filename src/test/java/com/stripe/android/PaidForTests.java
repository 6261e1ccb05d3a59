package com.stripe.android;

/** Test code alone switches the billing stand-in to paid: its switch is package-private. */
public final class PaidForTests {
    private PaidForTests() {}

    public static void set(boolean paid) {
        Stripe._paidForTests = paid;
    }
}
