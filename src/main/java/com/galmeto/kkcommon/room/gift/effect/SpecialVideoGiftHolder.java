package com.galmeto.kkcommon.room.gift.effect;

/**
 * A special video effect from a local file: it plays once, has no gift and no music.
 */
public class SpecialVideoGiftHolder extends VideoGift {

    private final String resPath;

    public SpecialVideoGiftHolder(String resPath) {
        super(0, 0, 1, "", "");
        this.resPath = resPath;
    }

    @Override
    public GiftEffectType getType() {
        return GiftEffectType.special_video;
    }

    @Override
    public String getPath() {
        return resPath;
    }
}
