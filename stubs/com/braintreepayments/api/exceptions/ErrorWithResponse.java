// Stand-in for Braintree's ErrorWithResponse (not the real SDK): the validation error that
// Card.tokenize delivers to onError when the card is rejected.
package com.braintreepayments.api.exceptions;

import java.util.List;

public class ErrorWithResponse extends Exception {

    private final List<BraintreeError> fieldErrors;
    private final String errorResponse;

    public ErrorWithResponse(String message, List<BraintreeError> fieldErrors, String errorResponse) {
        super(message);
        this.fieldErrors = fieldErrors;
        this.errorResponse = errorResponse;
    }

    /** The error of the named top-level field (e.g. "creditCard"), or null. */
    public BraintreeError errorFor(String field) {
        return new BraintreeError("", getMessage(), fieldErrors).errorFor(field);
    }

    public String getErrorResponse() {
        return errorResponse;
    }
}
