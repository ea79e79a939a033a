package com.galmeto.meshow.room.overlay;

import com.bumptech.glide.load.engine.j;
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
        // Runs on the overlay handler; requests the avatar at 41dp square with the gender default
        // as placeholder, and the listener adds the message.
        ImageLoader.with(overlay.context)
                .f()
                .F0(url)
                .i(placeholder)
                .Y(AppUtil.dpToPx(41), AppUtil.dpToPx(41))
                .g(j.a)
                .V0(new AvatarLoadListener(this))
                .L0(AppUtil.dpToPx(41), AppUtil.dpToPx(41));
    }
}
