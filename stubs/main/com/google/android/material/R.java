/* Stand-in for the material library's resource ids (R.id, not available here): the id of the
   bottom sheet container that the BottomSheetDialog stand-in wraps its content in. A generated view
   id, so it never clashes with the app's own resource ids. */
package com.google.android.material;

import android.view.View;

public final class R {
    public static final class id {
        public static final int design_bottom_sheet = View.generateViewId();
    }
}
