// Stand-in for the PayU checkout SDK, a payment service that cannot run here: it asks the app for
// the payment hash, then answers unpaid unless a test has called PayUCheckoutPro.setPaid (see README).
package com.payu.base.models;

public class ErrorResponse {
    private final String errorMessage;

    public ErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
