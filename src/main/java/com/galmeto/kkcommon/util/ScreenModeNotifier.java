/*
 * Keeps a static list of portrait/landscape listeners and, on notifyMode, calls each one in the
 * order added; every method locks the class, and adding ignores null and duplicates.
 */
package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners when the room turns to portrait or landscape.
 */
public class ScreenModeNotifier {

    public interface Listener {
        void onPortrait();

        void onLandscape();
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static synchronized void notifyMode(boolean landscape) {
        // Loops over a copy, so a listener that adds or removes itself from its callback does not
        // break the iteration with a ConcurrentModificationException.
        for (Listener l : new ArrayList<>(listeners)) {
            if (landscape) {
                l.onLandscape();
            } else {
                l.onPortrait();
            }
        }
    }
}
