/*
 * Finds the apps that accept a plain-text ACTION_SEND, splits out a fixed set of social apps,
 * looks up one app by package name, tests whether a string looks like an http url, and downloads a
 * bitmap from a url. ShareManager builds its bottom sheet and chooser from the split lists, and
 * runs downloadBitmap on a background task through loadBitmap. Failures are printed and turned
 * into null results rather than thrown.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import app.eg.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareUtils {
    /**
     * Returns two lists. Index 0 holds the listed apps in query order, followed by one null entry
     * when any were found. Index 1 holds every other match. For example, with WhatsApp, Twitter
     * and three other apps installed, index 0 has the two in query order plus null, and index 1
     * has the three others. Returns null for a null context or when the query throws.
     */
    public static List<List<ResolveInfo>> queryShareTargets(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Construct the intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Query the all the activities that can handle the intent
            PackageManager pm = context.getPackageManager();
            // This list is changed in place below, so index 1 is this same list minus the moved
            // entries.
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            // Filter the resolve info lists
            List<List<ResolveInfo>> shareTargets = new ArrayList<>();
            List<ResolveInfo> middleList = new ArrayList<>();
            // Iterating explicitly lets matching entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<ResolveInfo> it = resolveInfoList.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = it.next();
                String packageName = resolveInfo.activityInfo.packageName;
                // Packages must match exactly, so other packages from the same vendors stay in the
                // rest list.
                if ("com.facebook.katana".equals(packageName)
                        || "com.facebook.orca".equals(packageName)
                        || "com.google.android.apps.plus".equals(packageName)
                        || "com.twitter.android".equals(packageName)
                        || "com.whatsapp".equals(packageName)) {
                    // Move some resolve info to the middle list
                    it.remove();
                    middleList.add(resolveInfo);
                }
            }
            // Insert a null resolve info into middle list
            if (middleList.size() > 0) {
                // The null marks the row that opens the chooser for the remaining apps. It is left
                // out when nothing matched, so an empty index 0 tells the caller to go straight to
                // the chooser.
                middleList.add(null);
            }
            shareTargets.add(middleList);
            shareTargets.add(resolveInfoList);
            return shareTargets;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("https") || url.startsWith("http");
    }

    /**
     * Runs the same plain-text query and returns the first activity whose package equals
     * packageName. Returns null when nothing matches, the name is empty, or the query throws.
     */
    public static ResolveInfo findShareTarget(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e("ShareUtils", "The package name can not be null");
            return null;
        }
        try {
            // Construct the intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Query the all the activities that can handle the intent
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            // Filter the resolve info lists
            Iterator<ResolveInfo> it = resolveInfoList.iterator();
            while (it.hasNext()) {
                ResolveInfo resolveInfo = it.next();
                String specifiedPackage = resolveInfo.activityInfo.packageName;
                if (packageName.equals(specifiedPackage)) {
                    it.remove();
                    return resolveInfo;
                }
            }
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Download the http bitmap from the http url
     *
     * @param href The http url of the bitmap
     * @return The result bitmap
     */
    public static Bitmap downloadBitmap(String href) {
        // Empty input returns before any network work. The call blocks, so loadBitmap runs it on a
        // background task.
        if (TextUtils.isEmpty(href)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL url = new URL(href);
            URLConnection conn = url.openConnection();
            // Configure the connection
            conn.setConnectTimeout(15 * 1000);
            // The 15 second timeout set above bounds only connecting; reading is not bounded here.
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Get the input stream
            is = conn.getInputStream();
            // Decode the bitmap from the input stream
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // is stays null if the connection failed before a stream was opened.
            IoUtil.closeQuietly(is);
        }
        // Null when the url is malformed, the connection or read fails, or the data cannot be
        // decoded as an image.
        return bitmap;
    }
}
