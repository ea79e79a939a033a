/*
 * Forwards each OverlayImageView call unchanged to the delegate given at construction, and returns
 * the delegate's result for applyRotation. Because the class is abstract, a subclass overrides
 * only the calls it wants to change and inherits the rest.
 */
package com.galmeto.meshow.room.overlay;

import android.graphics.Bitmap;

import com.galmeto.kkcommon.struct.RoomNode;

public abstract class ForwardingNodeBitmapListener implements OverlayImageView {
    /**
     * Never null-checked, so a null delegate throws on the first forwarded call.
     */
    OverlayImageView delegate;

    public ForwardingNodeBitmapListener(OverlayImageView delegate) {
        this.delegate = delegate;
    }

    @Override
    public void showNodeImage(RoomNode node, Bitmap bitmap) {
        delegate.showNodeImage(node,bitmap);
    }

    @Override
    public void clearImage() {
        delegate.clearImage();
    }

    @Override
    public void hideImage() {
        delegate.hideImage();
    }

    @Override
    public void scaleImage(float scale) {
        delegate.scaleImage(scale);
    }

    @Override
    public void resetTransform() {
        delegate.resetTransform();
    }

    @Override
    public boolean applyRotation(float rotation) {
        return delegate.applyRotation(rotation);
    }

    @Override
    public void updateNodeImage(RoomNode node, Bitmap bitmap) {
        delegate.updateNodeImage(node, bitmap);
    }

    @Override
    public void recycle() {
        delegate.recycle();
    }
}
