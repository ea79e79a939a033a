package com.galmeto.kkcommon.util.anim.callback;

import com.galmeto.kkcommon.util.anim.AnimDrawable;

/**
 * Told when AnimImageLoader has loaded an image (or could not).
 */
public class SimpleLoadCallback {

    public void onLoaded(AnimDrawable drawable) {
    }

    public void onFailed(String uri) {
    }
}
