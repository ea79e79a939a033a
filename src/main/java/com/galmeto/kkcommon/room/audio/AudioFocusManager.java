/*
 * Keeps one shared audio-focus helper for the room. init fetches the system AudioManager and
 * builds a focus listener, requestFocus asks for lasting focus on the music stream, and
 * abandonFocus gives focus up and drops both references, so calls must go init, requestFocus,
 * abandonFocus. The hasFocus flag is shared by these methods and the listener, and a permanent
 * loss clears it and sends the room-pause task. Each notify method hands CallbackManager a
 * RequestTask with a fixed task type under a target tag.
 */
package com.galmeto.kkcommon.room.audio;

import android.content.Context;
import android.media.AudioManager;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.Logger;

public class AudioFocusManager {

    private static final String TAG = "a";
    private static AudioFocusManager instance;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }
        return instance;
    }


    /**
     * Skipped while focus is held, so a second init cannot replace the listener registered by
     * requestFocus; otherwise it must run before requestFocus, which returns early without an
     * AudioManager.
     */
    public void init(Context context) {
        if (hasFocus) {
            return;
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Logger.logVerbose(TAG, "onAudioFocusChange==" + focusChange);
                // Only a permanent loss is acted on; transient losses and regains are just logged.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    hasFocus = false;
                    notifyRoomPause();
                }
            }
        };
    }


    public void notifyVideoPause() {
        CallbackManager.getInstance().deliverByTag("VideoLive", new RequestTask() {

            @Override
            public int getTaskType() {
                return -65513;
            }
        });
    }

    /**
     * Set only when a request is granted and cleared by abandonFocus or a permanent loss; while it
     * is true, init does nothing.
     */
    private boolean hasFocus = false;

    /**
     * Acts only after init has run; nulling both fields means init must run again before the next
     * requestFocus.
     */
    public void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
            focusListener = null;
            audioManager = null;
        }
    }

    public void requestFocus() {
        if (audioManager == null) {
            return;
        }
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.logVerbose(TAG, "onAudioFocusChange listener==" + result);
        // Any result other than granted leaves hasFocus as it was.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasFocus = true;
        }
    }

    public void notifyVideoResume() {
        CallbackManager.getInstance().deliverByTag("VideoLive", new RequestTask() {
            @Override
            public int getTaskType() {
                return -65512;
            }
        });
    }

    /**
     * Unlike the two video notices, this one goes to the BaseKKRoom tag; the focus listener also
     * calls it.
     */
    public void notifyRoomPause() {
        CallbackManager.getInstance().deliverByTag("BaseKKRoom", new RequestTask() {
            @Override
            public int getTaskType() {
                return -65511;
            }
        });
    }
}
