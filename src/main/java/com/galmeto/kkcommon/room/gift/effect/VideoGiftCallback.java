/*
 * Completion handler for one video gift. While loops remain, it replays the same file after 100
 * ms. When none remain, it hides the view, clears the player's playing flag, posts the
 * postGiftStart event and runs the finish action.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.view.View;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.util.NullSafe;
import com.paytm.pgsdk.PaytmLog;

/**
 * 播放视频礼物
 **/
class VideoGiftCallback extends VideoGiftPlayer.VideoGiftTask {
    final VideoGiftPlayer player;

    VideoGiftCallback(VideoGiftPlayer player, VideoGift gift, Action callback) {
        super(gift, callback);
        this.player = player;
    }


    @Override
    public void run() {
        PaytmLog.debug("VideoGiftPlayer","VideoGiftCallback getPlayHolder() = " + getGift() + " getPlayHolder().loops = " + (getGift() != null ? getGift().loops + "" : "") + " getCallback() = " + getCallback());

        // 剩余循环次数大于0时延迟重新播放
        if (getGift() != null && getGift().loops > 0) {
            if (player.handler != null) {
                player.handler.postDelayed(() -> {
                    player.postGiftEnd(getGift().getGiftId());
                    getGift().loops--;
                    player.videoView.startPlay(getGift().getPath());
                }, 100);
            }

        } else {

            // Clearing the player's package-visible flag here is what lets its next play() call be
            // accepted.
            player.playing = false;

            player.videoView.setVisibility(View.GONE);

            NullSafe.ifPresent(getGift(), gift -> player.postGiftStart(gift.getGiftId()));

            NullSafe.ifPresent(getCallback(), action -> action.run());
        }
    }
}
