/*
 * Stand-in for Stripe's SourceCallback (not to be had here): the answer to Stripe.createSource.
 */
package com.stripe.android;

import com.stripe.android.model.Source;

public interface SourceCallback {
    void onSuccess(Source source);

    void onError(Exception error);
}
