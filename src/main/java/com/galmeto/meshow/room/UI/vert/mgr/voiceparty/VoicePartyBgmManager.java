/*
 * Drives the background-music popups of a voice party room and relays playback commands and
 * audio-mixing events between them and the owner's VoicePartyBgmListener. The main control popup
 * is built once and shown through the shared PopupLayer, while the tip and local-music popups
 * anchor to anchorView. User actions in the control popup arrive through bgmListener and are
 * forwarded to the owner's listener. Audio-mixing events flow the other way, from the owner into
 * the control popup. Room state changes and destroy close all three popups; destroy then also
 * releases or detaches them.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.LocalMusicPopup;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyBgmPop;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyBgmTipPop;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.paytm.pgsdk.PaytmLog;

public class VoicePartyBgmManager extends BaseRoomView {

    private static final String TAG = "z0";

    private Context context;

    private PopupLayer popManager;

    private VoicePartyBgmTipPop bgmTipPop;

    private LocalMusicPopup localMusicPop;

    private VoicePartyBgmPop bgmPop;

    private View anchorView;

    /**
     * Receives the playback commands; each forward through NullSafe.ifPresent does nothing while
     * this is null.
     */
    private VoicePartyBgmListener listener;

    public interface VoicePartyBgmListener {

        void startPlay(Music music);

        void changeVolume(int volume);

        void resume();

        void pause();

        void stop();
    }

    public VoicePartyBgmManager(Context context, View anchorView, PopupLayer popManager,
                                VoicePartyBgmListener mixingListener) {
        this.context = context;
        this.anchorView = anchorView;
        this.popManager = popManager;
        this.listener = mixingListener;
    }

    /**
     * A room change closes every popup and resets the control view, so no stale playback controls
     * survive into the new room state.
     */
    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        hideBgmPop();
        dismissLocalMusicPop();
        dismissBgmTipPop();
        if (bgmPop != null) {
            bgmPop.resetControlView();
        }
    }

    /**
     * Each popup is dismissed before it is released or detached, and each step is guarded because
     * any popup may never have been created.
     */
    @Override
    public void destroy() {
        super.destroy();
        dismissLocalMusicPop();
        if (localMusicPop != null) {
            localMusicPop.release();
        }
        hideBgmPop();
        if (bgmPop != null) {
            bgmPop.detachListener();
        }
        dismissBgmTipPop();
        if (bgmTipPop != null) {
            bgmTipPop.release();
        }
    }

    public void dismissBgmTipPop() {
        if (bgmTipPop != null && bgmTipPop.isShowing()) {
            bgmTipPop.dismiss();
        }
    }

    public void dismissLocalMusicPop() {
        if (localMusicPop != null && localMusicPop.isShowing()) {
            localMusicPop.dismiss();
        }
    }

    /**
     * Dismisses the shared layer only when its current popup is a VoicePartyBgmPop, so other
     * popups shown through the same PopupLayer stay open.
     */
    public void hideBgmPop() {
        PaytmLog.debug(TAG, "hideBgmPop");
        if (popManager != null && popManager.isShowing() && popManager.getCurrentPop() instanceof VoicePartyBgmPop) {
            popManager.dismiss();
        }
    }

    /**
     * Each audio-mixing callback hands its popup update to runOnMainThread; if the control popup
     * has never been shown, bgmPop is null and the event is dropped.
     */
    public void onAudioMixingError(int playState, int errorCode) {
        PaytmLog.debug(TAG, "onAudioMixingError state = " + playState + " errorCode = " + errorCode);
        runOnMainThread(() -> {
            if (bgmPop != null) {
                bgmPop.onSongInvalid(playState, errorCode);
            }
        });
    }

    public void onAudioMixingPaused() {
        PaytmLog.debug(TAG, "onAudioMixingPaused");
        runOnMainThread(() -> {
            if (bgmPop != null) {
                bgmPop.onAudioMixingPaused();
            }
        });
    }

    public void onAudioMixingPlay() {
        PaytmLog.debug(TAG, "onAudioMixingPlay");
        runOnMainThread(() -> {
            if (bgmPop != null) {
                bgmPop.onAudioMixingPlay();
            }
        });
    }

    public void onAudioMixingStoped() {
        PaytmLog.debug(TAG, "onAudioMixingStoped");
        runOnMainThread(() -> {
            if (bgmPop != null) {
                bgmPop.onAudioMixingStopped();
            }
        });
    }

    /**
     * bgmPop is created on first use and reused afterwards, keeping its state between openings.
     * Whatever popup the layer is showing is dismissed first, because the layer holds one popup at
     * a time.
     */
    public void showBgmPop() {
        if (popManager == null) {
            return;
        }
        if (bgmPop == null) {
            bgmPop = new VoicePartyBgmPop(context, bgmListener);
        }
        if (popManager.isShowing()) {
            popManager.dismiss();
        }
        popManager.setPop(bgmPop);
        popManager.show(Gravity.BOTTOM);
    }

    /**
     * Bridges the control popup's actions to the owner's listener and to the other popups owned
     * here.
     */
    private VoicePartyBgmPop.BgmPopListener bgmListener = new VoicePartyBgmPop.BgmPopListener() {

        @Override
        public void onAddLocalMusic() {
            PaytmLog.debug(TAG, "onAddLocalMusicClick");
            showLocalMusicPop();
        }

        @Override
        public void changeVolume(int volume) {
            PaytmLog.debug(TAG, "changeVolume volume = " + volume);
            NullSafe.ifPresent(listener, target -> target.changeVolume(volume));
        }

        @Override
        public void pause() {
            PaytmLog.debug(TAG, "pause");
            NullSafe.ifPresent(listener, VoicePartyBgmListener::pause);
        }

        @Override
        public void resume() {
            PaytmLog.debug(TAG, "resume");
            NullSafe.ifPresent(listener, VoicePartyBgmListener::resume);
        }

        @Override
        public void stop() {
            PaytmLog.debug(TAG, "resume");
            NullSafe.ifPresent(listener, VoicePartyBgmListener::stop);
        }

        // The tip about the chosen song appears 2000 ms later, posted on mainHandler.
        @Override
        public void onMusicSelected(Music music) {
            mainHandler.postDelayed(() -> showBgmTipPop(music), 2000);
        }

        @Override
        public void startPlay(Music music) {
            PaytmLog.debug(TAG, "startPlay music  = " + music);
            NullSafe.ifPresent(listener, target -> target.startPlay(music));
        }

        @Override
        public void playNextMusic(Music music) {

        }
    };

    /**
     * The tip popup is created once and reused; its music is replaced before each show.
     */
    public void showBgmTipPop(Music music) {
        PaytmLog.debug(TAG, "showBgmTipPop music = " + music);
        if (bgmTipPop == null) {
            bgmTipPop = new VoicePartyBgmTipPop(context);
        }
        bgmTipPop.setMusic(music);
        bgmTipPop.show(anchorView);
    }

    /**
     * The refresh callback reloads the control popup's list from VoicePartyMusicManager's saved
     * songs, but only while that popup is the one on top of the shared layer.
     */
    public void showLocalMusicPop() {
        PaytmLog.debug(TAG, "showLocalMusicPop");
        if (localMusicPop == null) {
            localMusicPop = new LocalMusicPopup(context, () -> {
                if (popManager != null && bgmPop != null && popManager.isShowing() && popManager.getCurrentPop() instanceof VoicePartyBgmPop) {
                    bgmPop.setData(false, VoicePartyMusicManager.getInstance().getSavedMusics());
                }
            });
        }
        localMusicPop.show(anchorView);
    }

}
