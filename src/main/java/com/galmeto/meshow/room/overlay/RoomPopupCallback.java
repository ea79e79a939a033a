/*
 * Contract between a room popup and its host covering visibility checks, show, hide and release
 * notices, layout sizes and mic template actions.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.onmic.MicTemplateManager;

public interface RoomPopupCallback {
    boolean isActive();
    void onHide();
    void onMicTemplate(MicTemplateManager.RegionCallback action);
    boolean canShow();
    void onLayoutChange(int w, int h, int pw, int ph);
    void onShow();
    void onRelease();
}
