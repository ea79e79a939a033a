package com.galmeto.kkpush.room;

import android.content.Intent;
import android.view.SurfaceView;

import com.galmeto.kkcommon.struct.Region;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Engine, preview, audio, popup and lifecycle operations of a push room, implemented by
 * BaseKKPushFragment.
 */
public interface PushRoomController {

    public void setupRemoteVideo(long uid, SurfaceView videoView);

    public void enableAudio();

    public void removeRemoteUser(long uid);

    public void onPushError();

    public void onPushEvent(String msg, int errorCode);

    public void muteLocalAudio();

    public void unmuteLocalAudio();

    public void setupLocalVideo(long uid, SurfaceView videoView);

    public void joinChannel();

    public void leaveChannel();

    public void destroyEngine();

    public void resetEngine();

    public void setVideoProfile(int videoSize);

    public void startPreview();

    public void switchCamera();

    public void stopPreview();

    /**
     * Returns a boolean alongside the request to set the flash.
     */
    public boolean setFlashOn(boolean on);

    public void handleIntent(Intent intent, boolean fromPush);

    public void updateUserState(long uid, int type);

    public void enableBeauty();

    public void disableBeauty();

    public void setBeautyLevel(float beauty, float faceBeauty);

    public void setNetworkQuality(int value);

    public void disableAudio();

    public void startMusic();

    public void stopMusic();

    public void toggleCamera();

    void setVideoSize(int videoWidth, int videoHeight);

    void release();

    void releaseEngine();

    void onStartPushing();

    void pausePush();

    void resumePush();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void pauseAudioMix();

    void resumeAudioMix();

    void onPushStarted();

    void setLiveMode(int mode);

    /**
     * Receives per-speaker volume data as Agora's IRtcEngineEventHandler.AudioVolumeInfo array,
     * along with a total volume.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void setLocalVideoEnabled(boolean on);

    void showPopup(int sendScore, String msg);

    /**
     * Looks up a Region by sid.
     */
    Region getRegion(long sid);

    void onRoomInfoInited();

    void onPushStopped();

    void onError(int err);

    void exitToLogin();

    void adjustVolume();

    void startRecording();

    void stopRecording();
}
