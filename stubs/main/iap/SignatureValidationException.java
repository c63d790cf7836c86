/*
 * Stand-in for the OneStore in-app client's signature failure (the client can't be had here): a
 * checked exception made with its IapErrorCode.
 */
package iap;

import app.security.IapErrorCode;

public class SignatureValidationException extends Exception {

    public SignatureValidationException(IapErrorCode errorCode) {
        super(String.valueOf(errorCode));
    }
}
