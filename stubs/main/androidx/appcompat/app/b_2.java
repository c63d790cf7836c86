/* Stand-in for androidx.appcompat's AlertDialog under its obfuscated name b_2 (appcompat is not
   available here): a plain framework AlertDialog; the code only calls show() and dismiss(). */
package androidx.appcompat.app;

import android.content.Context;

public class b_2 extends android.app.AlertDialog {

    public b_2(Context context) {
        super(context);
    }
}
