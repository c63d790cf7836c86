package com.velberia.sdk.pay.gp;

/**
 * Outcome of a billing step: the store's response code and a message. Response 0 is success and 7
 * is "item already owned"; negative codes are the helper's own failures.
 */
public class BillingResult {

    int response;

    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
