/*
 * Creates gift play holders and owns four players, an ordinary one and a special one for SVGA and
 * for video, all built once in the constructor on the same layout. GiftPlayManager asks it for a
 * holder, later looks up the player by the holder's effect type, and uses isPlaying and
 * isSpecialPlaying to decide whether its two play threads may start the next item. showAll,
 * hideAll and release act on the players together.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.shop.Car;
import com.opensource.svgaplayer.SVGADrawable;

public class GiftHolderFactory {

    private volatile SvgaGiftPlayer svgaPlayer;
    private volatile VideoGiftPlayer videoPlayer;
    private volatile SvgaGiftPlayer specialSvgaPlayer;
    private volatile VideoGiftPlayer specialVideoPlayer;


    private Context context;
    private RelativeLayout layout;

    public GiftHolderFactory(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;
        initPlayers();
    }

    private GiftPlayHolder createSvgaHolder(int giftId, long giftVersion, int giftCount, String resUrl, String musicUrl) {
        return new SvgaGiftHolder(giftId, giftVersion, giftCount, resUrl, musicUrl);
    }

    private GiftPlayHolder createVideoHolder(int giftId, long giftVersion, int giftCount, String resUrl, String musicUrl) {
        return new VideoGift(giftId, giftVersion, giftCount, resUrl, musicUrl);
    }

    private void initPlayers() {
        this.svgaPlayer = new SvgaGiftPlayer(context, layout);
        this.videoPlayer = new VideoGiftPlayer(context, layout);
        this.specialSvgaPlayer = new SvgaGiftPlayer(context, layout);
        this.specialVideoPlayer = new VideoGiftPlayer(context, layout);
    }

    /**
     * Only svga and video yield a holder. Any other effect type returns null, which
     * GiftPlayManager.playGift treats as nothing to play.
     */
    public GiftPlayHolder createHolder(@NonNull GiftEffectType effectType, int giftId, long giftVersion,
                                       int giftCount, String resUrl, String musicUrl) {
        GiftPlayHolder giftPlayHolder = null;
        switch (effectType) {
            case svga: {
                giftPlayHolder = createSvgaHolder(giftId, giftVersion, giftCount, resUrl, musicUrl);
                break;
            }
            case video:{
                giftPlayHolder = createVideoHolder(giftId, giftVersion, giftCount, resUrl, musicUrl);
                break;
            }
            default:
                break;
        }
        return giftPlayHolder;
    }

    /**
     * Special holders take local file paths, not URLs. An svga holder keeps the music path and the
     * drawable modifier, an mp4 holder keeps only the resource path, and any other format gives
     * null.
     */
    public GiftPlayHolder createSpecialHolder(@NonNull Car.MediaFormat effectType, @NonNull String resPath, @Nullable String musicPath, @Nullable Consumer<SVGADrawable> modifier) {
        GiftPlayHolder giftPlayHolder = null;
        switch (effectType) {
            case svga: {
                giftPlayHolder = new SpecialSvgaGiftHolder(resPath, musicPath, modifier);
                break;
            }
            case mp4:{
                giftPlayHolder = new SpecialVideoGiftHolder(resPath);
                break;
            }
            default:
                break;
        }
        return giftPlayHolder;
    }

    /**
     * The four cases map one to one onto the four players, and a type outside them returns null.
     */
    public GiftPlayer getPlayer(@NonNull GiftEffectType effectType) {
        GiftPlayer res = null;
        switch (effectType) {
            case svga:
                res = svgaPlayer;
                break;
            case special_svga:
                res = specialSvgaPlayer;
                break;
            case video:
                res = videoPlayer;
                break;
            case special_video:
                res = specialVideoPlayer;
                break;
        }
        return res;
    }

    /**
     * Checks only the two ordinary players, so a running special effect does not hold back the
     * next ordinary gift. isSpecialPlaying is the counterpart for the special pair.
     */
    public boolean isPlaying() {
        return (svgaPlayer != null && svgaPlayer.isPlaying())
                   || (videoPlayer != null && videoPlayer.isPlaying());
    }

    public boolean isSpecialPlaying() {
        return (specialSvgaPlayer != null && specialSvgaPlayer.isPlaying())
                   || (specialVideoPlayer != null && specialVideoPlayer.isPlaying());
    }

    public void showAll() {
        if (svgaPlayer != null) {
            svgaPlayer.show();
        }

        if (videoPlayer != null) {
            videoPlayer.show();
        }

        if (specialVideoPlayer != null) {
            specialVideoPlayer.show();
        }

        if (specialSvgaPlayer != null) {
            specialSvgaPlayer.show();
        }
    }

    public void hideAll() {
        if (svgaPlayer != null) {
            svgaPlayer.stop();
            svgaPlayer.hide();
        }

        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.hide();
        }

        if (specialSvgaPlayer != null) {
            specialSvgaPlayer.stop();
            specialSvgaPlayer.hide();
        }

        if (specialVideoPlayer != null) {
            specialVideoPlayer.stop();
            specialVideoPlayer.hide();
        }
    }

    /**
     * After all players are hidden, only the two video players are reset. The player fields stay
     * assigned, so showAll can display them again.
     */
    public void release() {
        hideAll();

        if (videoPlayer != null) {
            videoPlayer.reset();
        }

        if (specialVideoPlayer != null) {
            specialVideoPlayer.reset();
        }
    }
}
