package app.eg.util;

import android.content.Context;

/**
 * The text shown to the user for a result code of the server or of the client itself.
 */
public class ErrorUtil {

    public static String getErrorMessage(Context context, int code) {
        String name;
        switch (code) {
            case -200: // no network / request failed ("Disconnet")
                name = "eg_string_error_network";
                break;
            case -1: // server error or unreadable reply
                name = "eg_string_error_server";
                break;
            case -4: // token no longer valid
                name = "eg_string_error_token_invalid";
                break;
            case 2: // login failed
            case 3: // login cancelled
            case 1002: // wrong password
            case 1004: // device not linked to an account
            case 2007: // platform point payment failed
            case 3002: // no store key for this app
            case 4003: // store key missing on the client
                name = "eg_string_error_" + code;
                break;
            default:
                name = "eg_string_error_general";
                break;
        }
        return ResUtil.getString(context, name);
    }

    public static String getMessage(Context context, int code) {
        return getErrorMessage(context, code);
    }
}
