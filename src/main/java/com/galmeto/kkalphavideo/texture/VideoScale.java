package com.galmeto.kkalphavideo.texture;

/**
 * How a video is fitted into its view.
 */
public class VideoScale {

    public enum FitType {
        /** The whole video shows inside the view. */
        FIT_IN,
        /** The video covers the view; its edges may be cut. */
        FIT_OUT,
        /** The video is stretched to the view. */
        FIT_XY
    }
}
