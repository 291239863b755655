// Stand-in for com.stripe.android.TokenCallback of the Stripe Android SDK (8.x). Stripe is a
// billing service: this build ships no Stripe SDK and makes no charge, so the Stripe classes
// are plain stand-ins (see Stripe.java). Same shape as the SDK's interface.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
