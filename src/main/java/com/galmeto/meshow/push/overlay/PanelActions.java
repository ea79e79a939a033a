/*
 * Callback set that a CanClearPanel reports exit, audience, clear-shown and touch events to.
 */
package com.galmeto.meshow.push.overlay;

public interface PanelActions {
    void onExit();
    void onAudience();
    void onClearShown();
    boolean isClearActive();
    void onClick();
}
