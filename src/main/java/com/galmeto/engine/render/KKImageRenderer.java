package com.galmeto.engine.render;

/**
 * Camera picture renderer of the push engine; here only the listener types that the engine takes.
 */
public class KKImageRenderer {

    /**
     * Receives the preview messages of the renderer; 268435457 carries the preview state in ext.
     */
    public interface OnPreviewMessageListener {
        void onPreviewMessage(int state, Object para, Object ext);
    }

    /** Handed the mixed texture; every pusher of the app passes null. */
    public interface OnGetMixTextureListener {
    }
}
