/*
 * Glide RequestListener for the end-page poster that logs the calling thread, the load model and
 * whether the image came from the memory cache. Both callbacks return false, so Glide still
 * delivers the image, or its error handling, to the target itself.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.util.Logger;

class PosterLoadListener implements RequestListener<Drawable> {
    PosterLoadListener(LiveEndController controller) {}

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Logger.logVerbose(LiveEndController.TAG, "thread = " + Thread.currentThread().getName());
        // isFromCache is true only for DataSource.MEMORY_CACHE; disk-cache hits log false.
        Logger.logVerbose(LiveEndController.TAG, "model = " + model + "\nisFromCache = " + (dataSource == DataSource.MEMORY_CACHE ? "true" : "false"));

        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }
}
