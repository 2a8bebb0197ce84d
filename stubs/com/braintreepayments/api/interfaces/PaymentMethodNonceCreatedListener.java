// Stand-in for Braintree's PaymentMethodNonceCreatedListener (not the real SDK): implemented by the
// activity given to BraintreeFragment.newInstance; Card.tokenize calls it on success.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
