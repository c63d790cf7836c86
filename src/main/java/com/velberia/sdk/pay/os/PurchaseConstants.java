/*
 * Holds the in-app product type string, taken once from e.IN_APP when the class loads.
 */
package com.velberia.sdk.pay.os;

import app.security.e;

public class PurchaseConstants {
    static String inAppType = e.IN_APP.a();
}
