package app.eg.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The runtime permissions the SDK asks for: the phone state for the device id, and external
 * storage for the account file StorageUtils keeps on the SD card.
 */
public class Permissions {

    public static String[] requiredPermissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasAll(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
