/* Stand-in for material's BottomSheetBehavior (not available here): keeps the peek height and the
   state of a sheet view and tells the callback of each state set. There is no dragging; a run
   hides the sheet by setting STATE_HIDDEN. */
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

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /** Sets the state and tells the callback. */
    public void setState(int state) {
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
