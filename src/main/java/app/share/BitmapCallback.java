/*
 * Hands a loaded bitmap back to its caller; it may be null.
 */
package app.share;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
