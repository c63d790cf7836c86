/* Stand-in for material's BottomSheetDialog (not available here): a plain dialog that shows the
   content view inside a container with the id R.id.design_bottom_sheet. */
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;

public class BottomSheetDialog extends Dialog {
    private final Delegate delegate = new Delegate();

    public BottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setId(R.id.design_bottom_sheet);
        sheet.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(sheet);
    }

    /** The dialog's delegate. */
    public Delegate getDelegate() {
        return delegate;
    }

    public class Delegate {
        /** Finds a view in the dialog. */
        public View findViewById(int id) {
            return BottomSheetDialog.this.findViewById(id);
        }
    }
}
