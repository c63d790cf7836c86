package app.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.login.FacebookLogin;
import app.login.FacebookLogin.FeedCallback;
import app.eg.util.AsyncRunner;
import app.eg.util.DialogUtil;
import app.eg.util.IoUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import com.google.android.material.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes share requests to Facebook, WhatsApp or a chooser. Failures reach the FeedCallback as -1,
 * or as -4 when a screenshot cannot be taken.
 */
public class ShareManager {

    /**
     * The target is matched case-insensitively. "FB" shares an image through FacebookLogin,
     * "WhatsApp" sends straight to that app, and anything else, null included, opens the share
     * sheet. For WhatsApp the context must be an Activity.
     */
    public void shareContent(Context context, String target, String description, String hashtag, String imageUrl, FeedCallback callback) {
        if (context == null) {
            return;
        }
        String title = ResUtil.getString(context, "ks_string_share_title");
        if ("FB".equalsIgnoreCase(target)) {
            shareImage(context, imageUrl, callback);
        } else if ("WhatsApp".equalsIgnoreCase(target)) {
            Activity activity = (Activity) context;
            // This runs first so that a missing app shows a message. Otherwise shareToApp would
            // get a null target and report -1 without telling the user.
            if (!SdkUtil.isWhatsAppInstalled(activity)) {
                String errorMessage = ResUtil.getString(context, "ks_string_share_whatsapp_uninstall");
                DialogUtil.showMessage(activity, errorMessage);
                return;
            }
            // Try to share content with WhatsApp
            ResolveInfo whatsapp = ShareUtils.findShareTarget(context, "com.whatsapp");
            shareToApp(activity, whatsapp, "image", title, description, hashtag, imageUrl, callback);
        } else {
            showShareDialog(context, "image", title, description, hashtag, imageUrl, callback);
        }
    }

    /**
     * Routing matches shareContent. In link mode the link is the text appended after "#". The
     * Facebook path posts only the link, so description and imageUrl are not used there.
     */
    public void shareLink(Context context, String target, String description, String linkUrl, String imageUrl, FeedCallback callback) {
        if (context == null) {
            return;
        }
        String title = ResUtil.getString(context, "ks_string_share_title");
        if ("FB".equalsIgnoreCase(target)) {
            loadLinkPreview(linkUrl, callback);
        } else if ("WhatsApp".equalsIgnoreCase(target)) {
            Activity activity = (Activity) context;
            if (!SdkUtil.isWhatsAppInstalled(activity)) {
                String errorMessage = ResUtil.getString(context, "ks_string_share_whatsapp_uninstall");
                DialogUtil.showMessage(activity, errorMessage);
                return;
            }
            // Try to share link with WhatsApp
            ResolveInfo whatsapp = ShareUtils.findShareTarget(context, "com.whatsapp");
            shareToApp(activity, whatsapp, "link", title, description, linkUrl, imageUrl, callback);
        } else {
            showShareDialog(context, "link", title, description, linkUrl, imageUrl, callback);
        }
    }

    /**
     * Share an image that exists locally to Facebook by path
     *
     * @param path  The path of the image that you want to share
     * @param callback The callback interface
     */
    private void loadLocalImage(final String path, final FeedCallback callback) {
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }
        // Read the file with the path
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Begin to share the bitmap
            FacebookLogin.getInstance().shareBitmap(bitmap, callback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed even when sharing throws.
            IoUtil.closeQuietly(is);
        }
    }

    /**
     * An empty link is only logged, and the callback is not called. The link is passed under the
     * "Url" key.
     */
    private void loadLinkPreview(String website, FeedCallback callback) {
        if (TextUtils.isEmpty(website)) {
            // Nothing to share, only log the problem
            Log.e("ShareMgr", "The share link can not be null");
            return;
        }
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("Url", website);
        FacebookLogin.getInstance().share(arguments, callback);
    }

    /**
     * shareTargets holds two lists: index 0 has the preferred apps plus a trailing null entry, and
     * index 1 has every other app. With no preferred app the chooser of the other apps opens
     * directly. Otherwise a bottom sheet lists the preferred ones.
     */
    private void showShareDialog(final Context context, final String openMode, final String title, final String subject, final String text, final String imageUrl, final FeedCallback callback) {
        final List<List<ResolveInfo>> shareTargets = ShareUtils.queryShareTargets(context);
        if (shareTargets == null || shareTargets.size() == 0) {
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }
        // queryShareTargets always adds both lists when it returns non-null, so index 1 exists
        // here.
        if (shareTargets.get(0) == null || shareTargets.get(0).size() == 0) {
            shareWithImageUrl(context, shareTargets.get(1), openMode, title, subject, text, imageUrl, callback);
            return;
        }
        try {
            // Construct the list view of the preferred share targets shown in the bottom sheet
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            ListView listView = new ListView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            listView.setLayoutParams(layoutParams);
            // toArray keeps the trailing null, which the adapter renders as the "other" row.
            ShareAdapter shareAdapter = new ShareAdapter(context, shareTargets.get(0).toArray());
            listView.setAdapter(shareAdapter);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match the list given to the adapter, so the same list is indexed
                    // here.
                    ResolveInfo resolveInfo = shareTargets.get(0).get(position);
                    if (resolveInfo != null) {
                        // Facebook goes through FacebookLogin rather than an intent. In link mode
                        // the link is held in text.
                        if ("com.facebook.katana".equals(resolveInfo.activityInfo.packageName)) {
                            if ("link".equals(openMode)) {
                                loadLinkPreview(text, callback);
                            } else {
                                shareImage(context, imageUrl, callback);
                            }
                        } else {
                            shareToApp((Activity) context, resolveInfo, openMode, title, subject, text, imageUrl, callback);
                        }
                    } else {
                        // The null entry opens the chooser with the remaining applications
                        shareWithImageUrl(context, shareTargets.get(1), openMode, title, subject, text, imageUrl, callback);
                    }
                    // The dialog is dismissed after any choice, including the "other" row.
                    dialog.dismiss();
                }
            });
            dialog.setContentView(listView);
            // Make the dialog autohide
            View view = dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
            behavior.setPeekHeight(1600);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Swiping the sheet out of view also closes the dialog.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dialog.dismiss();
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
            // Show the dialog
            dialog.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1);
            }
        }
    }

    /**
     * An http(s) image is downloaded and stored in MediaStore first, so the chooser can attach a
     * content uri. In image mode a failed download reports -1. In link mode the text is shared
     * without an image. An image the media store refuses reports -1 in either mode.
     */
    private void shareWithImageUrl(final Context context, final List<ResolveInfo> resolveInfoList, final String openMode, final String title, final String subject, final String text, final String imageUrl, final FeedCallback callback) {
        if (ShareUtils.isHttpUrl(imageUrl)) {
            // Load the bitmap of the imageUrl, and then share it with the other applications, such as WhatsApp and so on
            loadBitmap(imageUrl, new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Parse the bitmap to the uri, and then share to the other applications
                        ContentResolver contentResolver = context.getContentResolver();
                        String imageUri = MediaStore.Images.Media.insertImage(contentResolver, bitmap, null, null);
                        if (imageUri == null) {
                            // The media store refused the image, so there is nothing to attach
                            if (callback != null) {
                                callback.onResult(-1);
                            }
                            return;
                        }
                        Uri uri = Uri.parse(imageUri);
                        startChooser(context, resolveInfoList, openMode, title, subject, text, uri, callback);
                    } else {
                        if ("image".equals(openMode)) {
                            // Return error code to the callback interface
                            if (callback != null) {
                                callback.onResult(-1);
                            }
                        } else {
                            startChooser(context, resolveInfoList, openMode, title, subject, text,
                                    null, callback);
                        }
                    }
                }
            });
        } else {
            // A non-http value is parsed as given. When it is empty in image mode, a screenshot is
            // used instead.
            Uri uri = resolveImageUri(context, openMode, imageUrl, callback);
            if (uri == null && "image".equals(openMode)) {
                // resolveImageUri has already reported why there is no image
                return;
            }
            startChooser(context, resolveInfoList, openMode, title, subject, text, uri, callback);
        }
    }

    private void startChooser(Context context, List<ResolveInfo> resolveInfoList, final String openMode, final String title, final String subject, final String text, final Uri uri, FeedCallback callback) {
        List<Intent> shareIntentList = new ArrayList<>();
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, title);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(Intent.ACTION_SEND);
            targetIntent.setType("text/plain");
            StringBuilder content = new StringBuilder();
            if (!TextUtils.isEmpty(subject)) {
                content.append(subject);
            }
            if (!TextUtils.isEmpty(text)) {
                content.append("#").append(text);
            }
            targetIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
            if (uri != null) {
                targetIntent.setType("image/*");
                targetIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            targetIntent.setPackage(packageName);
            shareIntentList.add(targetIntent);
        }
        // resolveInfoList must hold at least one entry. The first intent becomes the chooser's
        // main intent, and the rest go in as extra initial intents.
        Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), title);
        Parcelable[] intentParcelList = shareIntentList.toArray(new Parcelable[0]);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentParcelList);
        context.startActivity(chooserIntent);
    }

    /**
     * Begin to send the content to the application
     *
     * @param activity         The activity that starts the share
     * @param resolveInfo      The target application
     * @param openMode         Share the link or image
     * @param title            The title of the share content
     * @param subject          The first part of the shared text
     * @param text             The part of the shared text appended after "#"
     * @param imageUrl         The url of the share image
     * @param callback         The callback interface
     */
    private void shareToApp(final Activity activity, final ResolveInfo resolveInfo, final String openMode, final String title, final String subject, final String text, final String imageUrl, final FeedCallback callback) {
        // A null target, for example from an app that is not found, reports -1.
        if (resolveInfo == null) {
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }
        // A loading dialog covers the download and is hidden before the result is handled.
        if (ShareUtils.isHttpUrl(imageUrl)) {
            // Show the progress dialog
            DialogUtil.showLoading(activity);
            // Load the bitmap of the href
            loadBitmap(imageUrl, new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // Dismiss the progress dialog
                    DialogUtil.hideLoading(activity);
                    if (bitmap != null) {
                        // Parse the bitmap to the uri, and then share to the other applications
                        ContentResolver contentResolver = activity.getContentResolver();
                        String imageUri = MediaStore.Images.Media.insertImage(contentResolver, bitmap, null, null);
                        if (imageUri == null) {
                            // The media store refused the image, so there is nothing to attach
                            if (callback != null) {
                                callback.onResult(-1);
                            }
                            return;
                        }
                        Uri uri = Uri.parse(imageUri);
                        sendToApp(activity, resolveInfo, title, subject, text, uri);
                    } else {
                        if ("image".equals(openMode)) {
                            // Return error code to the callback interface
                            if (callback != null) {
                                callback.onResult(-1);
                            }
                        } else {
                            sendToApp(activity, resolveInfo, title, subject, text,
                                    null);
                        }
                    }
                }
            });
        } else {
            Uri uri = resolveImageUri(activity, openMode, imageUrl, callback);
            if (uri == null && "image".equals(openMode)) {
                // resolveImageUri has already reported why there is no image
                return;
            }
            sendToApp(activity, resolveInfo, title, subject, text, uri);
        }
    }

    private void sendToApp(Activity activity, ResolveInfo resolveInfo, String title, String subject, String text, Uri uri) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        intentShare.setPackage(activityInfo.packageName);
        intentShare.setClassName(activityInfo.packageName, activityInfo.name);
        intentShare.setType("text/*");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(subject)) {
            content.append(subject);
        }
        if (!TextUtils.isEmpty(text)) {
            content.append("#").append(text);
        }
        intentShare.putExtra(Intent.EXTRA_TEXT, content.toString());
        if (uri != null) {
            intentShare.setType("image/*");
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
        }
        activity.startActivity(intentShare);
    }

    /**
     * Share an image to Facebook whose resource is a bitmap
     *
     * @param context The context of the activity
     * @param path The path or http url of the image
     * @param callback The callback interface
     */
    private void shareImage(final Context context, String path, final FeedCallback callback) {
        // An empty path shares a screenshot instead of failing.
        if (TextUtils.isEmpty(path)) {
            // Share the screen shot to Facebook
            FacebookLogin.getInstance().shareCurrentScreen(callback);
            return;
        }
        if (ShareUtils.isHttpUrl(path)) {
            // Show a progress dialog
            DialogUtil.showLoading((Activity) context);
            // Load the bitmap from the imageUrl path, and then share the bitmap
            loadBitmap(path, new BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // Hidden before the null check, so the loading dialog also closes on failure.
                    DialogUtil.hideLoading((Activity) context);
                    if (bitmap == null) {
                        if (callback != null) {
                            callback.onResult(-1);
                        }
                        return;
                    }
                    // Share the bitmap to Facebook by FacebookLogin
                    FacebookLogin.getInstance().shareBitmap(bitmap, callback);
                }
            });
        } else {
            // Share the local image to Facebook by the file path
            loadLocalImage(path, callback);
        }
    }

    /**
     * A non-empty imageUrl is parsed as the uri. Otherwise image mode
     * captures the screen and stores it in MediaStore, reporting -4 and returning null if the
     * capture fails, or -1 if the store refuses it. Link mode with no image returns null.
     */
    private Uri resolveImageUri(Context context, String openMode, String imageUrl, FeedCallback callback) {
        Uri uri = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            uri = Uri.parse(imageUrl);
        } else if ("image".equals(openMode)) {
            Bitmap screenShot = DialogUtil.captureScreen((Activity) context);
            if (screenShot == null) {
                if (callback != null) {
                    callback.onResult(-4);
                }
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            String imageUri = MediaStore.Images.Media.insertImage(contentResolver, screenShot, null, null);
            if (imageUri == null) {
                if (callback != null) {
                    callback.onResult(-1);
                }
                return null;
            }
            uri = Uri.parse(imageUri);
        }
        return uri;
    }

    /**
     * Load the image from the imageUrl asynchronously
     *
     * @param imageUrl The url of the image
     * @param callback The callback interface
     */
    public void loadBitmap(String imageUrl, BitmapCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Load the bitmap from the href in the background thread
                final Bitmap bitmap = ShareUtils.downloadBitmap(imageUrl);
                if (callback != null) {
                    // The bitmap is handed back on the UI thread, where the shares go on
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmap(bitmap);
                        }
                    });
                }
            }
        };
        AsyncRunner.execute(task);
    }

}
