// Stand-in for Braintree's PaymentMethodNonce (not the real SDK): holds the nonce string made by
// Card.tokenize ("nonce:<cardType>:<first 6>:<last 4>:<MM>:<YYYY>", read back by the stand-in backend).
package com.braintreepayments.api.models;

public class PaymentMethodNonce {

    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
