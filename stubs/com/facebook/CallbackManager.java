package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): takes the activity results
 * that the SDK's screens would send back. The stand-in opens no screen, so no result is its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
