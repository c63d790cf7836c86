/*
 * Resolves resource ids, strings, drawables and colors by name through the host package's
 * resources. Every getter goes through getResId, and getResId returns 0 for anything not found.
 */
package app.eg.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name, so the SDK's code does not depend on the host app's R class.
 */
public class ResUtil {

    /**
     * A null context or name returns 0, the same value getIdentifier returns for an unknown name,
     * so callers need to test for only one "missing" value.
     */
    public static int getResId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string named name, or "" when the app has no such string (callers .replace on it). */
    public static String getString(Context context, String name) {
        int id = getResId(context, name, "string");
        // Falls back to "" instead of throwing Resources.NotFoundException, so callers can chain
        // string calls without a null check.
        return id == 0 ? "" : context.getResources().getString(id);
    }

    /**
     * This alias and the other one-line getters below only forward to getString, getLayout or
     * getId, so all the names give the same result.
     */
    public static String getStringRes(Context context, String name) {
        return getString(context, name);
    }

    public static int getLayout(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getLayoutRes(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getIdRes(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        // Returns null when the drawable is absent, so callers must check for null before setting
        // it on a view.
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getColor(Context context, String name) {
        int id = getResId(context, name, "color");
        // Returns 0 when the color is absent, which as a color int is fully transparent black.
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }
}
