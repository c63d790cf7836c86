/* Stand-in for the Facebook SDK's GameRequestDialog (not available here). No dialog is shown:
   show() keeps the content (lastContent) and answers at once, through the registered callback, with
   the result a run or test set by setResult (the chosen recipients, or an error), onCancel by default. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static List<String> resultRecipients;
    private static String resultError;
    public static GameRequestContent lastContent;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** What show() reports next: an error when error is set, else success when recipients is set, else cancel. */
    public static void setResult(List<String> recipients, String error) {
        resultRecipients = recipients;
        resultError = error;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        lastContent = content;
        if (callback == null) {
            return;
        }
        if (resultError != null) {
            callback.onError(new FacebookException(resultError));
        } else if (resultRecipients != null) {
            callback.onSuccess(new Result(new ArrayList<>(resultRecipients)));
        } else {
            callback.onCancel();
        }
    }

    public static class Result {
        private final List<String> requestRecipients;

        public Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
