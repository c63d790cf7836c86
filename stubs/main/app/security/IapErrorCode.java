/*
 * Stand-in for the OneStore in-app client's error code (the client can't be had here); only the
 * code app.security.SignatureVerifier uses.
 */
package app.security;

public enum IapErrorCode {
    IAP_ERROR_SIGNATURE_NOT_VALIDATION
}
