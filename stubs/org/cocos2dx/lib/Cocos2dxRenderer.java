package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x renderer (an engine, not rebuilt here): only the listener type that
 * the app's gift code names. The stand-in renders nothing.
 */
public class Cocos2dxRenderer {

    /** Hears the renderer's surface; the stand-in has none to report. */
    public interface SurfaceViewListener {
    }
}
