/*
 * SVGA gift holder whose resource and music paths are built in the shared SVGA cache directory
 * from the gift id and version. It can also carry modifiers for the SVGADrawable.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.List;

public class SvgaGiftHolder extends GiftPlayHolder {

    private List<Consumer<SVGADrawable>> callbacks;

    public SvgaGiftHolder(int giftId, long giftVersion, int giftCount, String resUrl, String musicUrl) {
        super(giftId, giftVersion, giftCount, resUrl, musicUrl);
    }

    /**
     * Example: gift 12, version 3 gives giftSvgaCacheDir + "12_3" + the music suffix from
     * GiftManager. An empty or null music URL gives "", which fileExists in GiftPlayManager
     * reports as missing.
     */
    @Override
    public String getMusicPath() {
        return TextUtils.isEmpty(musicUrl) ? "" :
                AppEnvironment.giftSvgaCacheDir + giftId + "_" + giftVersion + GiftManager.getInstance().getMusicDir();
    }

    @Override
    public GiftEffectType getEffectType() {
        return GiftEffectType.svga;
    }

    @Override
    public String getResPath() {
        return TextUtils.isEmpty(resUrl) ? "" :
                AppEnvironment.giftSvgaCacheDir + giftId + "_" + giftVersion + GiftManager.getInstance().getResDir();

    }

    public List<Consumer<SVGADrawable>> getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(List<Consumer<SVGADrawable>> callbacks) {
        this.callbacks = callbacks;
    }

}
