package app.eg.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in the prefs file storeName under key, as Base64 of its Java
 * serialized form.
 */
public class ObjectStore {

    public static void saveObject(Context context, Object obj, String key, String storeName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            SharedPreferences pref = context.getSharedPreferences(storeName, Activity.MODE_PRIVATE);
            pref.edit().putString(key, Base64.encode(bytes.toByteArray())).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under key or the stored text can't be read back.
     */
    public static Object loadObject(Context context, String key, String storeName) {
        SharedPreferences pref = context.getSharedPreferences(storeName, Activity.MODE_PRIVATE);
        String text = pref.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text)));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
