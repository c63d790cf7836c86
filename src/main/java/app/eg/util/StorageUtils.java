/*
 * Stores string values by key in a file on external storage, with a SharedPreferences file as
 * fallback. Reads look in the file first and fall back to the pref file with "" as default. Writes
 * load the whole file map, add the key and rewrite it, using prefs only when storage is
 * unavailable or the write fails. Removal wipes the whole file or, failing that, the whole pref
 * file, and readAssetText separately reads an asset as text.
 */
package app.eg.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class StorageUtils {

    private static void log(String msg) {
        SdkUtil.log("EGFileUtils", msg);
    }

    // K1;V1|K2;V2|...
    private static Map<String, String> parseKeyValues(String data) {
        // Entries without a ';' after the first character are skipped, so an empty key is dropped.
        // Only the first two ';' parts count, so "a;b;c" maps a to b, and "k;" has no value and is
        // skipped. A repeated key keeps its last value.
        Map<String, String> map = new HashMap<String, String>();
        for (String entry : data.split("\\|")) {
            if (entry.indexOf(";") > 0) {
                String[] kv = entry.split(";");
                if (kv.length >= 2) {
                    map.put(kv[0], kv[1]);
                }
            }
        }

        return map;
    }


    private static boolean isSdCardAvailable() {
        return SdCardUtil.isAvailable();
    }

    /**
     * A key missing from the file, or a file that can't be read, falls through to the pref file
     * even when the card is available.
     */
    public static String readString(Context context, String key, String srcDir, String srcFile, String prefFile) {
        if (isSdCardAvailable()) {
            Map<String, String> data = loadSdCardMap(srcDir, srcFile);
            if (data != null && data.containsKey(key)) {
                log("readString from sdcard:" + key + "=" + data.get(key));
                return data.get(key);
            }
        }

        return PrefUtils.getPref(context, key, "", prefFile);
    }

    private static boolean trySaveToSdCard(String srcDir, String srcFile) {
        Map<String, String> data = new HashMap<String, String>();
        return writeSdCardMap(data, srcDir, srcFile);
    }

    /**
     * If the file write fails, the value goes to prefs instead, so a given key can end up in
     * either store.
     */
    public static void saveString(Context context, String key, String data, String srcDir, String srcFile, String prefFile) {
        if (isSdCardAvailable()) {
            Map<String, String> map = loadSdCardMap(srcDir, srcFile);
            if (map == null) {
                map = new HashMap<String, String>();
            }

            map.put(key, data);

            if (writeSdCardMap(map, srcDir, srcFile)) {
                log("saveString to sdcard:" + key + "=" + data);
                return;
            }
        }

        log("saveString to data:" + key + "=" + data);
        PrefUtils.savePref(context, key, data, prefFile);
    }

    private static Map<String, String> loadSdCardMap(String srcPath, String srcFile) {
        Map<String, String> data = null;

        // Paths are joined by plain concatenation, so srcPath and srcFile must carry their own
        // separators.
        String configFile = Environment.getExternalStorageDirectory().getAbsolutePath() + srcPath + srcFile;
        File file = new File(configFile);

        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                // The file is read with a single read call sized by available() and decoded with
                // the platform default charset. A missing, empty or unreadable file returns null,
                // which callers treat as no data.
                int readBytes = stream.available();

                if (readBytes > 0) {
                    byte[] buffer = new byte[readBytes + 1];
                    if (stream.read(buffer) > 0) {
                        String entry = new String(buffer);
                        data = parseKeyValues(entry);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(stream);
            }
        }

        return data;
    }

    private static boolean writeSdCardMap(Map<String, String> data, String srcPath, String srcFile) {
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + srcPath;
        File file = new File(basePath);

        // mkdir creates only the last directory level; if a parent is missing it fails, and false
        // is returned so that saveString falls back to prefs.
        if (!file.exists()) {
            file.mkdir();
        }

        if (!file.exists()) {
            return false;
        }

        String configFile = file.getAbsolutePath() + srcFile;
        file = new File(configFile);

        return (IoUtil.saveMapToFile(data, file));
    }

    /**
     * Does not remove a single key: it overwrites the file with an empty map or, if that isn't
     * possible, clears the entire pref file.
     */
    public static void removeString(Context context, String srcPath, String srcFile, String prefFile) {
        if (isSdCardAvailable()) {
            if (trySaveToSdCard(srcPath, srcFile)) {
                return;
            }

        }

        PrefUtils.clearPrefs(context, prefFile);
    }


    /**
     * Lines are joined with "\r\n" and no trailing separator. Because the check asks whether the
     * text so far is empty, leading empty lines add nothing. On IOException, the text read so far
     * is returned.
     */
    public static StringBuilder readAssetText(Context mContext, String fileName) {

        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            InputStreamReader inputReader = new InputStreamReader(mContext.getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (!result.toString().equals(""))
                    result.append("\r\n");
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            //释放缓存
            IoUtil.closeQuietly(bufferedReader);
        }

        //返回结果
        return result;
    }
}
