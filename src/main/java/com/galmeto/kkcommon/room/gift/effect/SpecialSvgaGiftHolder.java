/*
 * SVGA holder for special effects that already exist as local files. It passes id 0, version 0,
 * count 1 and empty URLs to the parent, then overrides both paths with the given files, because
 * the parent returns "" for an empty URL. Its special_svga type sends it to the special SVGA
 * player.
 */
package com.galmeto.kkcommon.room.gift.effect;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.callback.Consumer;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.ArrayList;
import java.util.List;

public class SpecialSvgaGiftHolder extends SvgaGiftHolder {

    private String resPath;
    private String musicPath;

    public SpecialSvgaGiftHolder(String resPath, String musicPath, @Nullable Consumer<SVGADrawable> modifer) {
        super(0, 0, 1, "", "");
        this.resPath = resPath;
        this.musicPath = musicPath;
        // A non-null modifier becomes a one-element callback list; with null, callbacks stays
        // unset.
        if (modifer != null) {
            List<Consumer<SVGADrawable>> specialModifers = new ArrayList<>();
            specialModifers.add(modifer);
            setCallbacks(specialModifers);
        }
    }

    @Override
    public String getMusicPath() {
        return musicPath;
    }

    @Override
    public GiftEffectType getEffectType() {
        return GiftEffectType.special_svga;
    }

    @Override
    public String getResPath() {
        return resPath;
    }
}
