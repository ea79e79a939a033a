package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

/**
 * How the voice party's background music moves on after a song: through the list in order, the
 * same song again, or a random song. The control view cycles through them in this order.
 */
public enum BgmPlayMode {
    sequential,
    singleLoop,
    random
}
