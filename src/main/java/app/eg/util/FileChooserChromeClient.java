package app.eg.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velberia.sdk.activity.BaseWebActivity;

/**
 * Lets a page's file input pick a file. The pick comes back to the activity's onActivityResult
 * under the given request codes and is handed to the page by BaseWebActivity.handleFileChooserResult.
 */
public class FileChooserChromeClient extends WebChromeClient {

    private final Activity activity;
    private final int singleRequestCode;
    private final int multiRequestCode;

    public FileChooserChromeClient(Activity activity, int singleRequestCode, int multiRequestCode) {
        this.activity = activity;
        this.singleRequestCode = singleRequestCode;
        this.multiRequestCode = multiRequestCode;
    }

    /** The file input of old WebViews (hidden API, called by name). */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        ((BaseWebActivity) activity).uploadCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), singleRequestCode);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        ((BaseWebActivity) activity).uploadCallbacks = callback;
        activity.startActivityForResult(params.createIntent(), multiRequestCode);
        return true;
    }
}
