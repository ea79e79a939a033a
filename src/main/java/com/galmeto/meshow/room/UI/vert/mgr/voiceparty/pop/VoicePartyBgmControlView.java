/*
 * Shows the currently playing background song and turns play/pause, next, play-mode and volume
 * taps into VoicePartyBgmControlListener calls. The current song is held in the
 * VoicePartyMusicManager singleton, and playState is updated only through setPlayState, which the
 * audio-mixing callbacks and stopBgm call. pausedByUser decides whether a reported stop advances
 * to the next song, and stopBgm sets it so an explicit stop does not advance. mStartPlayTime times
 * each listening span; sendBgmPlayTimeAction reports the span once and clears it. Button taps are
 * reported through EventReporter under the player-control page.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupPosition;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.BgmPlayMode;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.BgmPlayState;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicManager;
import com.paytm.pgsdk.PaytmLog;

import java.util.List;

public class VoicePartyBgmControlView extends LinearLayout {

    private static final String TAG = VoicePartyBgmControlView.class.getSimpleName();

    public interface VoicePartyBgmControlListener {

        void playNextMusic(Music music);

        void changeVolume(int volume);

        void pause();

        void resume();

        void stop();

        void startPlay(Music music);
    }

    private TextView nameText;

    private TextView singerText;

    private ImageView playPauseImage;

    private ImageView nextImage;

    private ImageView playModeImage;

    private ImageView volumeIconImage;

    private Context context;

    /**
     * Selects the branch taken by changePlayState and the play/pause icon; it starts idle and
     * changes only in setPlayState.
     */
    private BgmPlayState playState = BgmPlayState.idle;

    /**
     * Used by every song pick and cycled by the mode button; it starts as sequential.
     */
    private BgmPlayMode playMode = BgmPlayMode.sequential;

    private VoicePartyBgmControlListener listener;

    private VoicePartyBgmSeekBarPop seekBarPop;

    /**
     * 暂停时，是否手动暂停
     * 用户主动点击暂停，不自动下一首
     */
    private boolean pausedByUser;

    public VoicePartyBgmControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePartyBgmControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the child views are looked up inside this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_bgm_control_layout, this, true);
        nameText = view.findViewById(R.id.current_palying_name);
        singerText = view.findViewById(R.id.current_playing_singer);
        playPauseImage = view.findViewById(R.id.bgm_play_pause_img);
        playPauseImage.setOnClickListener(v -> {
            changePlayState();
        });

        nextImage = view.findViewById(R.id.bgm_next_img);
        // The next song is picked with the current mode and handed to the listener; the current
        // song and label are not updated here.
        nextImage.setOnClickListener(v -> {
            setAction("next_click");
            NullSafe.ifPresent(listener, target ->
                    target.playNextMusic(VoicePartyMusicManager.getInstance().pickNextSongLooped(playMode)));
        });

        playModeImage = view.findViewById(R.id.bgm_play_mode_img);
        // The mode changes before the event is sent, so the report carries the newly selected
        // mode.
        playModeImage.setOnClickListener(v -> {
            changePlayMode();
            sendPlayerControlAction("mode_click", "mode", getModelStr());
        });
        volumeIconImage = view.findViewById(R.id.bgm_volume_icon_img);
        volumeIconImage.setOnClickListener(v -> {
            setAction("volume_change");
            showVolumePop();
        });
        refreshCurrentPlayingLabel();
    }

    /**
     * Maps sequential, singleLoop and random to "0", "1" and "2"; any other value gives an empty
     * string.
     */
    private String getModelStr() {
        switch (playMode) {
            case sequential:
                return "0";
            case singleLoop:
                return "1";
            case random:
                return "2";
        }
        return "";
    }

    /**
     * The volume popup is built once, placed above the control bar without a shadow backdrop, and
     * reused. Its volume changes go to the listener.
     */
    private void showVolumePop() {
        if (seekBarPop == null) {
            XPopup.Builder atMarginAttr = new XPopup.Builder(context);
            atMarginAttr.atView(findViewById(R.id.bgm_control_bar));
            atMarginAttr.hasShadowBg(false);
            atMarginAttr.popupPosition(PopupPosition.Top);
            VoicePartyBgmSeekBarPop seekBarPop = new VoicePartyBgmSeekBarPop(context);
            atMarginAttr.asCustom(seekBarPop);
            this.seekBarPop = seekBarPop;
            this.seekBarPop.setVolumeListener(volume -> {
                NullSafe.ifPresent(listener, target -> target.changeVolume(volume));
            });
        }
        seekBarPop.show();
    }

    /**
     * idle or stopped plays the manager's current song, or the next pick if there is none. playing
     * pauses and marks the pause as the user's. paused resumes. The start time is refreshed only
     * when a listener exists. playState itself is not changed here.
     */
    public void changePlayState() {
        PaytmLog.debug(TAG, "changePlayState mCurrentPlayState = " + playState);
        if (playState == BgmPlayState.idle || playState == BgmPlayState.stoped) {
            pausedByUser = false;
            Music music = VoicePartyMusicManager.getInstance().getCurrentPlayingMusic();
            if (music == null) {
                music = VoicePartyMusicManager.getInstance().pickNextSong(playMode);
            }
            if (listener != null) {
                listener.startPlay(music);
                refreshStartPlayTime();
            }
        } else if (playState == BgmPlayState.playing) {
            if (listener != null) {
                listener.pause();
            }
            pausedByUser = true;
            setAction("pause_click");
        } else if (playState == BgmPlayState.paused) {
            pausedByUser = false;
            if (listener != null) {
                listener.resume();
                refreshStartPlayTime();
            }
            setAction("resume_click");
        }
        refreshCurrentPlayingLabel();
        setVisibility(VISIBLE);
    }

    /**
     * Only playing selects the first drawable; idle, paused and stopped all share the other.
     */
    private void refreshPlayStateIcon() {
        PaytmLog.debug(TAG, "refershPlayStateIcon mCurrentPlayState = " + playState);
        if (playState == BgmPlayState.playing) {
            playPauseImage.setImageResource(R.drawable.kk_voice_party_bgm_play_icon);
        } else {
            playPauseImage.setImageResource(R.drawable.kk_voice_party_bgm_pause_icon);
        }
    }

    /**
     * Cycles sequential → singleLoop → random → sequential.
     */
    private void changePlayMode() {
        PaytmLog.debug(TAG, "changePlayMode before mCurrentPlayMode = " + playMode);
        if (playMode == BgmPlayMode.sequential) {
            playMode = BgmPlayMode.singleLoop;
        } else if (playMode == BgmPlayMode.singleLoop) {
            playMode = BgmPlayMode.random;
        } else if (playMode == BgmPlayMode.random) {
            playMode = BgmPlayMode.sequential;
        }
        PaytmLog.debug(TAG, "changePlayMode after mCurrentPlayMode = " + playMode);
        refreshPlayModeIcon();
    }

    /**
     * When every saved song is marked invalid, playback stops instead of trying another song. A
     * null or empty list leaves invalidCount at 0, so the stop path is then taken whenever
     * getSavedMusicCount() also returns 0.
     */
    public void onAudioMixingError(int state, int errorCode) {
        PaytmLog.debug(TAG, "onAudioMixingStoped state = " + state + " errorCode = " + errorCode);
        List<Music> list = VoicePartyMusicManager.getInstance().getSavedMusics();
        int invalidCount = 0;
        if (list != null && !list.isEmpty()) {
            for (Music music : list) {
                if (music.invalid) {
                    invalidCount++;
                }
            }
        }
        if (invalidCount == VoicePartyMusicManager.getInstance().getSavedMusicCount()) {
            if (listener != null) {
                listener.stop();
            }
            stopBgm();
            return;
        }
        Music music = VoicePartyMusicManager.getInstance().pickNextSong(playMode);
        // In single-loop mode an invalid pick is replaced by a sequential pick.
        if (music.invalid && playMode == BgmPlayMode.singleLoop) {
            music = VoicePartyMusicManager.getInstance().pickNextSong(BgmPlayMode.sequential);
        }
        if (listener != null) {
            listener.playNextMusic(music);
        }
    }

    /**
     * A pause ends the timed span and reports its length.
     */
    public void onAudioMixingPaused() {
        PaytmLog.debug(TAG, "onAudioMixingPaused");
        setPlayState(BgmPlayState.paused);
        sendBgmPlayTimeAction();
    }

    public void onAudioMixingPlay() {
        PaytmLog.debug(TAG, "onAudioMixingPlay");
        setPlayState(BgmPlayState.playing);
    }

    /**
     * A stop the user did not ask for plays the next pick in the current mode. After a user pause
     * or stopBgm, pausedByUser is true, so playback stays stopped and the span is reported.
     */
    public void onAudioMixingStoped() {
        PaytmLog.debug(TAG, "onAudioMixingStoped");
        if (!pausedByUser) {
            Music music = VoicePartyMusicManager.getInstance().pickNextSong(playMode);
            if (listener != null) {
                listener.startPlay(music);
            }
            refreshCurrentPlayingLabel();
        } else {
            setPlayState(BgmPlayState.stoped);
            sendBgmPlayTimeAction();
        }
    }

    /**
     * Acts only when the removed song has the same id as the current song and playback is in the
     * playing state. stopBgm runs before listener.stop, so a later onAudioMixingStoped sees
     * pausedByUser set and does not auto-advance.
     */
    public void onMusicRemoved(final Music music) {
        PaytmLog.debug(TAG, "onMusicRemoved music " + music + " mCurrentPlayState = " + playState);
        if (music == null) {
            return;
        }
        if (playState != BgmPlayState.playing) {
            return;
        }
        Music currentPlayingMusic = VoicePartyMusicManager.getInstance().getCurrentPlayingMusic();
        if (currentPlayingMusic == null) {
            return;
        }
        if (music.id == currentPlayingMusic.id) {
            stopBgm();
            if (listener != null) {
                listener.stop();
            }
        }

    }

    /**
     * Marks the stop as deliberate, clears the current song, hides this view and reports the span.
     */
    public void stopBgm() {
        pausedByUser = true;
        VoicePartyMusicManager.getInstance().setCurrentPlayingMusic(null);
        setPlayState(BgmPlayState.stoped);
        refreshCurrentPlayingLabel();
        setVisibility(GONE);
        sendBgmPlayTimeAction();
    }

    /**
     * The song is stored as current before the listener starts it, so the label and later picks
     * see it. The start time is kept when switching songs mid-play, so one span covers the whole
     * session.
     */
    public void playMusic(Music music) {
        PaytmLog.debug(TAG, "playMusic music = " + music);
        if (music == null) {
            return;
        }
        VoicePartyMusicManager.getInstance().setCurrentPlayingMusic(music);
        if (listener != null) {
            if (playState != BgmPlayState.playing) {
                refreshStartPlayTime();
            }
            listener.startPlay(music);
        }
        refreshCurrentPlayingLabel();
        setVisibility(VISIBLE);
    }

    /**
     * A missing song, or an empty name or artist, shows "--".
     */
    public void refreshCurrentPlayingLabel() {
        Music music = VoicePartyMusicManager.getInstance().getCurrentPlayingMusic();
        PaytmLog.debug(TAG, "refreshCurrentPlayingLabel currentMusic = " + music);
        if (music != null) {
            nameText.setText(TextUtils.isEmpty(music.name) ? "--" : music.name);
            singerText.setText(TextUtils.isEmpty(music.artist) ? "--" : music.artist);
        } else {
            nameText.setText("--");
            singerText.setText("--");
        }
    }

    public void refreshPlayModeIcon() {
        switch (playMode) {
            case sequential:
                playModeImage.setImageResource(R.drawable.kk_voice_party_bgm_play_mode_order);
                break;
            case singleLoop:
                playModeImage.setImageResource(R.drawable.kk_voice_party_bgm_play_mode_circle);
                break;
            case random:
                playModeImage.setImageResource(R.drawable.kk_voice_party_bgm_play_mode_random);
                break;
            default:
                break;
        }
    }

    public void setAction(String action) {
        EventReporter.report("music_playerControl_page", action);
    }

    public void sendPlayerControlAction(String action, String... kvs) {
        EventReporter.reportWithParams("music_playerControl_page", action, kvs);
    }

    public void setBgmControListener(VoicePartyBgmControlListener bgmControListener) {
        this.listener = bgmControListener;
    }

    public void setPlayState(BgmPlayState playState) {
        PaytmLog.debug(TAG, "setPlayState playState = " + playState);
        if (playState == null) {
            return;
        }
        this.playState = playState;
        refreshPlayStateIcon();
    }

    /**
     * 0 means no span is being timed.
     */
    private long mStartPlayTime;

    public void refreshStartPlayTime() {
        mStartPlayTime = System.currentTimeMillis();
        PaytmLog.debug(TAG, "refreshStartPlayTime = mStartPlayTime = " + mStartPlayTime);
    }

    /**
     * The duration is whole seconds, truncated: for example, 4500 ms becomes 4.5f and then 4.
     * Clearing the field afterwards means a second call without refreshStartPlayTime reports
     * nothing.
     */
    public void sendBgmPlayTimeAction() {
        PaytmLog.debug(TAG, "sendBgmPlayTimeAction mStartPlayTime = " + mStartPlayTime);
        if (mStartPlayTime > 0) {
            long endPlayTime = System.currentTimeMillis();
            long duration = (long) ((endPlayTime - mStartPlayTime) * 1.0f / 1000);
            PaytmLog.debug(TAG, "sendBgmPlayTimeAction duration = " + duration);
            mStartPlayTime = 0;
            EventReporter.reportWithParams("voice_party_room", "play_duration", "time", String.valueOf(duration));
        }
    }

}
