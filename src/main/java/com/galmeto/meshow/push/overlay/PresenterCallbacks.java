/*
 * Share, exit and audience actions that the top and live bars forward on button clicks.
 */
package com.galmeto.meshow.push.overlay;

public interface PresenterCallbacks {
    void onShare();
    void onExit();
    void onAudience();
}
