/*
 * Declares an SVGA playback entry point that takes a resource URL, optional audio and format
 * strings, a target SVGAImageView and an optional callback type.
 */
package com.galmeto.meshow.room.overlay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensource.svgaplayer.SVGAImageView;

public class SvgaPlayer {
    public void play(@NonNull String resUrl, @Nullable String audioUrl, @Nullable String mediaFormat, @Nullable String audioFormat, @NonNull SVGAImageView previewSvgaImgView, @Nullable SvgaCallback callback) {
        throw null;
    }

    public interface SvgaCallback {
    }
}
