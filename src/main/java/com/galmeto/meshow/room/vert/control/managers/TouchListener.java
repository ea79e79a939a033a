package com.galmeto.meshow.room.vert.control.managers;

import android.graphics.Bitmap;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.room.overlay.OverlayImageView;

/**
 * The room's slide between rooms (RoomTouchManager): the next room shown, the slide's start, progress and end, a tap.
 * The touch manager takes it as its OverlayImageView.
 */
public interface TouchListener extends OverlayImageView {
    void onNodeShow(RoomNode node, Bitmap bitmap);

    void onClose();

    void onSlideStart();

    void onMove(float x, float y);

    void onSlideEnd(float distance);

    void onSlideCancel();

    boolean onSlide(float distance);

    void onNodeUpdate(RoomNode node, Bitmap bitmap);

    void onClick();
}
