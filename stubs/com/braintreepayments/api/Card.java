// Stand-in for Braintree's Card (v2 API, not the real SDK): tokenize checks the card locally and
// delivers, on the main Looper, a nonce or an ErrorWithResponse to the fragment's activity
// (its PaymentMethodNonceCreatedListener / BraintreeErrorListener).
// Nonce format, read back by the stand-in backend: "nonce:<cardType>:<first 6>:<last 4>:<MM>:<YYYY>".
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Card {

    public static void tokenize(final BraintreeFragment fragment, CardBuilder cardBuilder) {
        if (fragment == null) {
            // newInstance failed (no client token): there is no activity to report to.
            Log.w("Card", "tokenize called without a BraintreeFragment; nothing is delivered");
            return;
        }
        // The real SDK sends the card to the Braintree gateway, and rejections come from the
        // gateway's response; this stub checks the number, expiry and CVV on the device, with no
        // network call.
        final Object result = check(cardBuilder);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof PaymentMethodNonce) {
                    if (fragment.activity instanceof PaymentMethodNonceCreatedListener) {
                        ((PaymentMethodNonceCreatedListener) fragment.activity).onPaymentMethodNonceCreated((PaymentMethodNonce) result);
                    }
                } else if (fragment.activity instanceof BraintreeErrorListener) {
                    ((BraintreeErrorListener) fragment.activity).onError((Exception) result);
                }
            }
        });
    }

    /** Returns a PaymentMethodNonce for a valid card, otherwise an ErrorWithResponse. */
    private static Object check(CardBuilder card) {
        String number = card.getCardNumber() == null ? "" : card.getCardNumber();
        String cvv = card.getCvv() == null ? "" : card.getCvv();
        String monthText = card.getExpirationMonth() == null ? "" : card.getExpirationMonth();
        String yearText = card.getExpirationYear() == null ? "" : card.getExpirationYear();
        if (yearText.matches("\\d{2}")) {
            yearText = "20" + yearText;
        }

        List<BraintreeError> errors = new ArrayList<>();
        StringBuilder response = new StringBuilder();
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            addError(errors, response, "number", "Credit card number is invalid");
        }
        int month = monthText.matches("\\d{1,2}") ? Integer.parseInt(monthText) : 0;
        int year = yearText.matches("\\d{4}") ? Integer.parseInt(yearText) : 0;
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR), nowMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year < nowYear || (year == nowYear && month < nowMonth)) {
            addError(errors, response, "expirationMonth", "Expiration date is invalid");
        }
        if (!cvv.matches("\\d{3,4}")) {
            addError(errors, response, "cvv", "CVV must be 3 or 4 digits");
        }

        if (!errors.isEmpty()) {
            List<BraintreeError> top = new ArrayList<>();
            top.add(new BraintreeError("creditCard", "Credit card is invalid", errors));
            return new ErrorWithResponse("Credit card is invalid", top,
                    "{\"error\":{\"message\":\"Credit card is invalid\"},\"fieldErrors\":[{\"field\":\"creditCard\",\"fieldErrors\":["
                            + response + "]}]}");
        }

        // The real SDK returns an opaque nonce issued by the gateway; this stub builds the nonce
        // locally from the card's type, digits and expiry.
        return new PaymentMethodNonce(String.format(Locale.US, "nonce:%s:%s:%s:%02d:%04d",
                cardType(number), number.substring(0, 6), number.substring(number.length() - 4), month, year));
    }

    private static void addError(List<BraintreeError> errors, StringBuilder response, String field, String message) {
        errors.add(new BraintreeError(field, message, new ArrayList<BraintreeError>()));
        response.append(response.length() == 0 ? "" : ",")
                .append("{\"field\":\"").append(field).append("\",\"message\":\"").append(message).append("\"}");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String number) {
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        }
        return "Card";
    }
}
