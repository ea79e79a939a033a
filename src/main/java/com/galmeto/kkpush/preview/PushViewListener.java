/*
 * Adds view-side notices to PushCallback: mic enabling, camera choice, beauty level, mirroring,
 * and flash and flip state.
 */
package com.galmeto.kkpush.preview;

public interface PushViewListener extends PushCallback {

    void setMicEnabled(boolean enabled);

    void onSwitchCamera();

    void onBeautyLevel(int beautyLevel);

    void onMirrorChanged();

    void onFlashOn();

    void onFlashOff();

    void onFlipOn();

    void onFlipOff();

    void onFrontCameraSelected();

    void onBackCameraSelected();
}
