/*
 * Helpers for closing streams while ignoring errors, and for writing a string map to a file in the
 * semicolon-and-bar form.
 */
package app.eg.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class IoUtil {

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /** Writes the map as "k;v|k;v|" (the form StorageUtils reads back). */
    public static boolean saveMapToFile(Map<String, String> data, File file) {
        StringBuilder sb = new StringBuilder();
        // An empty map writes an empty file and still returns true; for {a=1, b=2} the text is
        // "a;1|b;2|", in the map's iteration order.
        for (Map.Entry<String, String> e : data.entrySet()) {
            sb.append(e.getKey()).append(';').append(e.getValue()).append('|');
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(sb.toString().getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the failure path, so the file handle is released even
            // when write throws.
            closeQuietly(out);
        }
    }
}
