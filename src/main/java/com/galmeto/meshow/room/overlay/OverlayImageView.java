/*
 * Declares an overlay image for a room node: show or update it with a bitmap, clear, hide, move,
 * scale, rotate, reset its transform and recycle it.
 */
package com.galmeto.meshow.room.overlay;

import android.graphics.Bitmap;

import com.galmeto.kkcommon.struct.RoomNode;

public interface OverlayImageView {
    void showNodeImage(RoomNode node, Bitmap bitmap);

    void clearImage();

    void hideImage();

    void moveImage(float dragX, float dragY);

    void scaleImage(float delta);

    void resetTransform();

    boolean applyRotation(float rotateAngle);

    void updateNodeImage(RoomNode node, Bitmap bitmap);

    void recycle();
}
