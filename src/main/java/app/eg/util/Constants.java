package app.eg.util;

public class Constants {

    /** The SDK's version text shown on the account screens. */
    public static final String SDK_VERSION = "1.0";

    /** Handed to GooglePayManager.configure as the order page. */
    public static String PAY_URL = "https://portal.example/recharge/index";

    /** Hosts of the SDK's own web portal (the pages that draw their own header). */
    public static final String[] PORTAL_HOSTS = {"portal.example", "playportal.example"};

    public static final String PKG_PLAY_STORE = "com.android.vending";
    public static final String PKG_ONE_STORE = "com.skt.skaf.A000Z00040";
    public static final String PKG_BAZAAR = "com.farsitel.bazaar";
    public static final String PKG_WHATSAPP = "com.whatsapp";
    public static final String PKG_FACEBOOK = "com.facebook.katana";
}
