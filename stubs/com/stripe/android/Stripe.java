/*
 * Stand-in for Stripe's Android SDK (not to be had here); billing is not rebuilt. It answers
 * unpaid: createToken and createSource call onError, so no order is ever paid for. Only tests
 * may switch it to paid: the switch is package-private and only test code in this package
 * (src/test/java/com/stripe/android/PaidForTests.java) sets it. When paid, it
 * makes the token and the source id locally ("src_" followed by a random UUID) and charges
 * nothing. Callbacks are called at once, on the caller's thread.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    static volatile boolean _paidForTests = false;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, TokenCallback callback) {
        if (_paidForTests)
            callback.onSuccess(new Token());
        else
            callback.onError(unpaid());
    }

    public void createSource(SourceParams sourceParams, SourceCallback callback) {
        if (_paidForTests)
            callback.onSuccess(new Source("src_" + UUID.randomUUID()));
        else
            callback.onError(unpaid());
    }

    private static Exception unpaid() {
        return new Exception("Payment declined: card payments are not available in this build");
    }
}
