/*
 * Starts an avatar download for one barrage message when the overlay's handler runs it. The result
 * reaches the overlay only through the AvatarLoadListener attached here.
 */
package com.galmeto.meshow.room.overlay;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.DanmakuUserInfo;
import com.galmeto.kkcommon.util.AppUtil;

//加载头像任务
class AvatarLoadTask implements Runnable {
    final DanmakuOverlay overlay;
    final String url;
    final int placeholder;
    final DanmakuUserInfo userInfo;

    AvatarLoadTask(DanmakuOverlay overlay, String url, int placeholder, DanmakuUserInfo userInfo) {
        this.overlay = overlay;
        this.url = url;
        this.placeholder = placeholder;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        // The request is started with preload, so no view is bound. The 41dp size is passed both
        // to override and to preload.
        ImageLoader.with(overlay.context)
                .asBitmap()
                .load(url)
                .error(placeholder)
                .override(AppUtil.dpToPx(41), AppUtil.dpToPx(41))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new AvatarLoadListener(this))
                .preload(AppUtil.dpToPx(41), AppUtil.dpToPx(41));
    }
}
