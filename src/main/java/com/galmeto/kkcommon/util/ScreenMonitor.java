package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's screen height, and the listeners told when the room turns to landscape or portrait.
 */
public class ScreenMonitor {

    public interface ScreenListener {
        void onOrientationLandscape();

        void onOrientationPortrait();
    }

    private static final List<ScreenListener> listeners = new ArrayList<>();
    private static int screenHeight;

    public static synchronized void addListener(ScreenListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(ScreenListener listener) {
        listeners.remove(listener);
    }

    /** The height the room's screen was last measured at, 0 before it was. */
    public static int getScreenHeight() {
        return screenHeight;
    }

    public static synchronized void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static synchronized void notifyOrientation(boolean landscape) {
        for (ScreenListener l : new ArrayList<>(listeners)) {
            if (landscape) {
                l.onOrientationLandscape();
            } else {
                l.onOrientationPortrait();
            }
        }
    }
}
