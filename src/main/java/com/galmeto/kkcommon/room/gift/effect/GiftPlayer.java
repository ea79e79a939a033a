/*
 * Players run the callback when a holder's playback ends, and GiftPlayManager's threads wait for
 * that call.
 */
package com.galmeto.kkcommon.room.gift.effect;

import com.galmeto.kkcommon.callback.Action;

public interface GiftPlayer {

    void play(GiftPlayHolder playHolder, Action callback);

}
