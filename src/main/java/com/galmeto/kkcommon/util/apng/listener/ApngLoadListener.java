package com.galmeto.kkcommon.util.apng.listener;

import com.galmeto.kkcommon.util.apng.ApngDrawable;

/**
 * Told when ApngLoader has loaded an image (or could not).
 */
public class ApngLoadListener {

    public void onLoaded(ApngDrawable drawable) {
    }

    public void onFailed(String uri) {
    }
}
