/* Stand-in for the Facebook SDK's ShareDialog (not available here). No dialog is shown: show()
   keeps the content (lastContent) and answers at once, through the registered callback, with the
   result a run or test set by setResult (success with a post id, or an error), onCancel by default. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static String resultPostId;
    private static String resultError;
    public static ShareContent lastContent;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** What show() reports next: an error when error is set, else success when postId is set, else cancel. */
    public static void setResult(String postId, String error) {
        resultPostId = postId;
        resultError = error;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        lastContent = content;
        if (callback == null) {
            return;
        }
        if (resultError != null) {
            callback.onError(new FacebookException(resultError));
        } else if (resultPostId != null) {
            callback.onSuccess(new Sharer.Result(resultPostId));
        } else {
            callback.onCancel();
        }
    }
}
