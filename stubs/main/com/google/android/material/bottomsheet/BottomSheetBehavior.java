/* Stand-in for material's BottomSheetBehavior (not available here): keeps the peek height and the
   state of a sheet view and tells the callback of each state set. There is no dragging; a run
   hides the sheet by setting STATE_HIDDEN. Obfuscated member names are kept as the project calls them. */
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior {
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final Map<View, BottomSheetBehavior> behaviors = new WeakHashMap<>();

    private final View view;
    private int peekHeight;
    private int state = STATE_COLLAPSED;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(View view) {
        this.view = view;
    }

    public static BottomSheetBehavior from(View view) {
        if (view == null) {
            throw new IllegalArgumentException("The view is not a bottom sheet");
        }
        BottomSheetBehavior behavior = behaviors.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior(view);
            behaviors.put(view, behavior);
        }
        return behavior;
    }

    /** Sets the peek height (setPeekHeight). */
    public void b(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    /** Sets the state callback (setBottomSheetCallback). */
    public void a(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /** Sets the state (setState) and tells the callback. */
    public void c(int state) {
        this.state = state;
        if (callback != null) {
            callback.onStateChanged(view, state);
        }
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
