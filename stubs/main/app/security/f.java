/*
 * Stand-in for the OneStore in-app client's result (obfuscated name kept as the code writes it;
 * the client can't be had here). a() is the code; 7 is "item already owned".
 */
package app.security;

public enum f {
    RESULT_USER_CANCELED(1),
    RESULT_ITEM_ALREADY_OWNED(7),
    RESULT_ITEM_NOT_OWNED(8),
    RESULT_NEED_LOGIN(10);

    private final int code;

    f(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
