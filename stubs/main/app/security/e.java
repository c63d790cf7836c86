/*
 * Stand-in for the OneStore in-app client's product type (obfuscated name kept as the code writes it;
 * the client can't be had here). a() is the type's text.
 */
package app.security;

public enum e {
    IN_APP("inapp");

    private final String type;

    e(String type) {
        this.type = type;
    }

    public String a() {
        return type;
    }
}
