// Stand-in for Braintree's BraintreeError (not the real SDK): one field error ("creditCard",
// "number", "expirationMonth", "cvv") with its message and the errors of its sub-fields.
package com.braintreepayments.api.exceptions;

import java.util.List;

public class BraintreeError {

    private final String field;
    private final String message;
    private final List<BraintreeError> fieldErrors;

    public BraintreeError(String field, String message, List<BraintreeError> fieldErrors) {
        this.field = field;
        this.message = message;
        this.fieldErrors = fieldErrors;
    }

    /** The error of the named sub-field, or null when that field has none. */
    public BraintreeError errorFor(String field) {
        for (BraintreeError error : fieldErrors) {
            if (error.field.equals(field)) {
                return error;
            }
        }
        return null;
    }

    public String getMessage() {
        return message;
    }
}
