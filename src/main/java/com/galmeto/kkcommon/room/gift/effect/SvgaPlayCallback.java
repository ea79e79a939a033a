/*
 * SVGA playback listener that ties one player and one holder to the completion callback passed to
 * play.
 */
package com.galmeto.kkcommon.room.gift.effect;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.util.NullSafe;
import com.paytm.pgsdk.PaytmLog;

class SvgaPlayCallback extends SvgaGiftPlayer.SvgaCallbackBase {
    final SvgaGiftPlayer player;

    SvgaPlayCallback(SvgaGiftPlayer player, SvgaGiftHolder giftPlayHolder, Action callback) {
        super(giftPlayHolder, callback);
        this.player = player;
    }

    /**
     * The player is stopped before the callback runs, because that callback lets the play thread
     * start the next gift.
     */
    @Override
    public void onFinished() {
        PaytmLog.debug(SvgaGiftPlayer.TAG, "play onFinished");

        NullSafe.ifPresent(getHolder(), svgaGiftHolder -> this.player.postGiftStart(svgaGiftHolder.giftId));

        this.player.stopPlay();

        NullSafe.ifPresent(getCallback(), playCallback -> playCallback.run());
    }

    @Override
    public void onStep(int frameIndex, double percentage) {

    }

    @Override
    public void onPause() {
    }

    /**
     * On each repeat the player posts the gift end for this id and starts the holder's music
     * again, so the sound restarts with every loop.
     */
    @Override
    public void onRepeat() {
        PaytmLog.debug(SvgaGiftPlayer.TAG, "play onRepeat");

        this.player.postGiftEnd(getHolder().giftId);
        this.player.playMusic(getHolder().getMusicPath());
    }

}
