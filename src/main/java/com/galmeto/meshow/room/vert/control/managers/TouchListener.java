package com.galmeto.meshow.room.vert.control.managers;

import android.graphics.Bitmap;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.room.overlay.OverlayImageView;

/**
 * The room's slide between rooms (RoomTouchManager): the next room shown, the slide's start, progress and end, a tap.
 * The touch manager takes it as its OverlayImageView; each of the image layer's calls is the room's
 * step of the slide.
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

    @Override
    default void showNodeImage(RoomNode node, Bitmap bitmap) {
        onNodeShow(node, bitmap);
    }

    @Override
    default void updateNodeImage(RoomNode node, Bitmap bitmap) {
        onNodeUpdate(node, bitmap);
    }

    /** The exit button of the clear mode. */
    @Override
    default void clearImage() {
        onClose();
    }

    @Override
    default void hideImage() {
        onSlideStart();
    }

    @Override
    default void moveImage(float dragX, float dragY) {
        onMove(dragX, dragY);
    }

    @Override
    default void scaleImage(float delta) {
        onSlideEnd(delta);
    }

    @Override
    default void resetTransform() {
        onSlideCancel();
    }

    @Override
    default boolean applyRotation(float rotateAngle) {
        return onSlide(rotateAngle);
    }

    @Override
    default void recycle() {
        onClick();
    }
}
