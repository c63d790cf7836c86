package app.eg.util;

import android.os.Environment;

public class SdCardUtil {

    /** True when external storage is mounted and writable. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
