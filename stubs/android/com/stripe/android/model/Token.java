// Stand-in for com.stripe.android.model.Token of the Stripe Android SDK (8.x). Stripe is a
// billing service and is not part of this build (see com.stripe.android.Stripe); the app only
// reads getId(). Tests build one with new Token("tok_...") for Stripe.setNextTokenForTest.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
