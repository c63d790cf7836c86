/*
 * Keeps one static FloatWindow and tears it down on dismiss, cancelling its animations before
 * removing the view.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

@SuppressLint("NewApi")
public class FloatWindow {

    // 显示动画
    private Animation inAnimation;

    // 消失动画
    private Animation outAnimation;

    private WindowManager windowManager;

    // 显示的视图
    public View view;

    private static FloatWindow instance;

    static {
        new WindowManager.LayoutParams();
    }

    /**
     * Clears the instance after removal, so a repeated dismiss does nothing.
     */
    public static void dismiss() {
        if (instance != null) {
            instance.removeViews();
            instance = null;
        }
    }

    /**
     * Cancels each animation that is set before removeView, so none keeps running on the removed
     * view.
     */
    private void removeViews() {
        if (this.inAnimation != null) {
            this.inAnimation.cancel();
        }
        if (this.outAnimation != null) {
            this.outAnimation.cancel();
        }
        this.windowManager.removeView(this.view);
    }
}
