// Stand-in for Braintree's BraintreeErrorListener (not the real SDK): implemented by the activity
// given to BraintreeFragment.newInstance; Card.tokenize calls it with an ErrorWithResponse.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {
    void onError(Exception error);
}
