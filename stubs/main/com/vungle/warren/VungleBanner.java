/* Stand-in for Vungle's VungleBanner (not available here): an empty FrameLayout; destroyAd takes
 * it out of its parent. */
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
    public VungleBanner(Context context) {
        super(context);
    }

    public void destroyAd() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
