/* Stand-in for androidx.appcompat's AlertDialog (appcompat is not available here): a plain
   framework AlertDialog; the code only calls show() and dismiss(). */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }
}
