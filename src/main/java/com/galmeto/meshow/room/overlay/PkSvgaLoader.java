/*
 * Parses an SVGA animation from a URL asynchronously. When parsing completes, it builds a
 * drawable, lets the overlay fill it, and plays it once on the view that was held when the request
 * began. The completion reads the shared view reference and destroyed flag, so a late result never
 * plays on a view that was replaced or destroyed.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.Logger;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;

/**
 * Loads an SVGA animation from its address into the PK season icon and plays it once. The
 * overlay draws the dynamic parts (round number, dates) on the drawable before it plays; the
 * callback hears when the play ends.
 */
public class PkSvgaLoader {
    private static final String TAG = "PkSvgaLoader";

    private SVGAImageView imageView;
    private boolean destroyed;

    public PkSvgaLoader(SVGAImageView imageView) {
        this.imageView = imageView;
    }

    public void setSvgaImageView(SVGAImageView imageView) {
        this.imageView = imageView;
    }

    public void loadSvga(String url, SVGACallback callback, Consumer overlay) {
        // Captured so the completion can tell whether the view was replaced or cleared while
        // parsing ran.
        final SVGAImageView view = imageView;
        if (view == null || url == null) {
            return;
        }
        try {
            new SVGAParser(view.getContext()).decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // destroy sets destroyed and nulls imageView, and setSvgaImageView replaces
                    // it; either one makes this result stale, so it is dropped.
                    if (destroyed || imageView != view) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem, new SVGADynamicEntity());
                    if (overlay != null) {
                        overlay.accept(drawable);
                    }
                    // The overlay edits the drawable's dynamic entity before the view gets the
                    // drawable, so the overlay's content is there from the first frame.
                    view.setImageDrawable(drawable);
                    view.setLoops(1);
                    view.setCallback(callback);
                    view.startAnimation();
                }

                @Override
                public void onError() {
                    Logger.logError(TAG, "load failed " + url);
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, "load failed " + url + " " + e);
        }
    }

    public void destroy() {
        destroyed = true;
        if (imageView != null) {
            imageView.stopAnimation(true);
            imageView = null;
        }
    }
}
