/* Stand-in for the Facebook SDK's CallbackManager (not available here). The login, share and
   game-request stand-ins report their results straight to the callback registered with them, so no
   activity result is pending here and onActivityResult reports that it handled nothing. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
