/*
 * Checked exception that carries a BillingResult; every constructor ends in the (BillingResult,
 * Exception) one, which takes the result's message as the exception message and keeps the result
 * for getError.
 */
package com.velberia.sdk.pay.gp;

public class BillingException extends Exception{
    
    BillingResult error;

    public BillingException(BillingResult error) {
        this(error, null);
    }
    
    public BillingResult getError()
    {
    	return error;
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        error = r;
    }

    public BillingException(int response, String message,  Exception cause) {
        this(new BillingResult(response, message), cause);
    }
}
