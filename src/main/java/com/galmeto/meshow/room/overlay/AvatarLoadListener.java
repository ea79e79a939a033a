/*
 * Reads the overlay, user and placeholder from the AvatarLoadTask it was built with, so each
 * listener serves one avatar request. Its callbacks run after the task's run has returned, and
 * they add the barrage message from there.
 */
package com.galmeto.meshow.room.overlay;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * Receives the avatar load result for one AvatarLoadTask and forwards successful bitmaps into the
 * overlay; a failed load forwards the task's placeholder instead.
 */
class AvatarLoadListener implements RequestListener<Bitmap> {
    /**
     * Shared with the task so the callbacks can reach the overlay, the user info and the
     * placeholder id.
     */
    final AvatarLoadTask task;

    AvatarLoadListener(AvatarLoadTask task) {
        this.task = task;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        Logger.logVerbose(DanmakuOverlay.TAG, "load success height = " + resource.getHeight() + " width = " + resource.getWidth());
        // 只显示不超过200x200的头像
        if (resource.getWidth() <= 200 && resource.getHeight() <= 200) {
            task.overlay.addDanmaMsg(task.userInfo, resource);
        }
        // Returning false lets Glide go on to deliver the resource to the preload target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        //加载失败
        Logger.logWarning(DanmakuOverlay.TAG, "Glide RequestListener onException");
        // The placeholder is the gendered default chosen in preLoadDanmaMsg, and it is decoded
        // again from resources on every failure.
        task.overlay.addDanmaMsg(task.userInfo, NBSBitmapFactoryInstrumentation.decodeResource(task.overlay.context.getResources(), task.placeholder));
        return false;
    }
}
