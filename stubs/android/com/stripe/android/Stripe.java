// Stand-in for com.stripe.android.Stripe of the Stripe Android SDK (8.x). Stripe is a billing
// service, so this build does not talk to it: createToken answers "unpaid", i.e. it reports an
// error through TokenCallback.onError, unless a test has first called
// Stripe.setNextTokenForTest(Token), in which case that token is delivered once to onSuccess.
// As with the SDK, the callback is delivered later on the main thread (posted to the main
// Looper; under Robolectric idle the main looper to see it). Only tests may call the *ForTest
// methods; the app never does.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static Token nextTokenForTest;
    private static Card lastCardForTest;

    private final Context context;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.context = context;
        this.publishableKey = publishableKey;
    }

    /**
     * Unlike the SDK, which sends the card to Stripe's API, this makes no request and ignores the
     * publishable key.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final Token token;
        synchronized (Stripe.class) {
            lastCardForTest = card;
            token = nextTokenForTest;
            nextTokenForTest = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null && card != null) {
                    callback.onSuccess(token);
                } else {
                    callback.onError(new Exception(
                            "Card payments are not available in this build (no Stripe service)."));
                }
            }
        });
    }

    // Test hook: the next createToken call succeeds with this token (null: back to the error).
    public static synchronized void setNextTokenForTest(Token token) {
        nextTokenForTest = token;
    }

    // Test hook: the card passed to the last createToken call, or null.
    public static synchronized Card getLastCardForTest() {
        return lastCardForTest;
    }
}
