// Stand-in for com.stripe.android.model.Card of the Stripe Android SDK (8.x). Stripe is a
// billing service and is not part of this build (see com.stripe.android.Stripe). It holds what
// CardMultilineWidget read from its fields; constructor and getters carry the SDK's names.
package com.stripe.android.model;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }
}
