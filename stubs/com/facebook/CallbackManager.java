// Stand-in for the Facebook SDK's com.facebook.CallbackManager: holds the login callback
// registered with LoginManager's stand-in.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** No Facebook activity runs, so no result is for the SDK: always false. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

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
