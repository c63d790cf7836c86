/*
 * Global debug switch parsed from the literal "true", so it is always true.
 */
package sdk;

public final class SdkFlags {
    public static final boolean debugEnabled = Boolean.parseBoolean("true");
}
