/*
 * init hooks the decor view of the top activity, and every later system UI visibility change goes
 * to each listener as a show or a hide. With no top activity, init does nothing. addListener fills
 * the shared list, and release empties it and unhooks the view, so listeners must be added again
 * after a release.
 */
package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.view.View;

import com.galmeto.kkcommon.KKCommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the system navigation bar of the shown screen is visible and tells the
 * listeners when it shows or hides.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNavigationShow();

        void onNavigationHide();
    }

    private static final List<NetworkListener> listeners = new ArrayList<>();
    private static View watched;

    public static synchronized void init() {
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        if (top == null) {
            return;
        }
        watched = top.getWindow().getDecorView();
        watched.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Only the hide-navigation flag decides: a change that sets other flags but not this
            // one counts as a show.
            boolean hidden = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
            // Iterates over a copy taken under the lock, so listeners can be added or released
            // during the callbacks.
            for (NetworkListener l : snapshot()) {
                if (hidden) {
                    l.onNavigationHide();
                } else {
                    l.onNavigationShow();
                }
            }
        });
    }

    private static synchronized List<NetworkListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public static synchronized void addListener(NetworkListener listener) {
        // Null and already-registered listeners are ignored, so each one is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void release() {
        listeners.clear();
        if (watched != null) {
            watched.setOnSystemUiVisibilityChangeListener(null);
            watched = null;
        }
    }
}
