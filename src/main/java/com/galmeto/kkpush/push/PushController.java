/*
 * Declares preview, camera switching, video enable, mute and local and remote video view
 * operations for a push session, on top of every PushListener callback.
 */
package com.galmeto.kkpush.push;

import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

public interface PushController extends PushListener{
    // 设置视频远程流
    void setRemoteVideo(long l, SurfaceView surfaceView);

    void startPreview();

    void stopPreview();

    void setMuted(boolean muted);

    void enableVideo();

    void disableVideo();

    void switchCamera();

    // 设置视频本地流
    void setLocalVideo(long l, SurfaceView surfaceView);

    Region getRoomInfo(long l);
}
