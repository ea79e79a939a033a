package com.luck.picture.lib.listener;

/**
 * Stand-in for the picture selector's image loading callback.
 */
public interface ImageCompleteCallback {
    void onShowLoading();

    void onHideLoading();
}
