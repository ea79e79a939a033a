package com.galmeto.kkcommon.room.gift.effect;

/**
 * How a gift's effect plays: an SVGA animation or a video, each for a sent gift or as a special
 * effect that plays beside them.
 */
public enum GiftEffectType {
    svga,
    video,
    special_svga,
    special_video
}
