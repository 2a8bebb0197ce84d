// Stand-in for Braintree's InvalidArgumentException (not the real SDK): thrown by
// BraintreeFragment.newInstance when the authorization (client token) is missing.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }
}
