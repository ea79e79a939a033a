/*
 * Callback pair reporting a view's visibility change and its new width and height.
 */
package com.galmeto.meshow.room.overlay;

public interface SizeListener {
    /**
     * 显示状态变更回调
     */
    void onVisibilityChanged(boolean visibility);

    /**
     * 尺寸变更回调
     */
    void onSizeChanged(int width, int height);
}
