/*
 * Lets the user set the background-music volume from 0 to 100 with a seek bar, plus a mute check
 * box. It reports every applied value to an optional VoicePartyBgmSeekBarListener. savedVolume
 * keeps the last released slider value, so unmuting can restore it. applyVolume keeps the text,
 * bar and check box in step.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

class VoicePartyBgmSeekBarPop extends PartShadowPopupView {

    private CheckBox volumeStateCheckBox;

    private SeekBar volumeSeekBar;

    public VoicePartyBgmSeekBarListener volumeListener;

    private TextView volumeValueText;

    /**
     * Seeded from CommonSetting when the popup is constructed. It changes only when the user
     * releases the slider, so muting does not overwrite it.
     */
    private int savedVolume = CommonSetting.getInstance().getBgmVolume();

    public VoicePartyBgmSeekBarPop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.kk_pop_voice_party_bgm_seek_bar;
    }


    @Override
    protected void onCreate() {
        volumeStateCheckBox = findViewById(R.id.bgm_volume_state_icon);
        volumeSeekBar = findViewById(R.id.bgm_colume_seek_bar);
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // A volume is applied only on release; while dragging, onProgressChanged updates just
            // the number shown.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                savedVolume = progress;
                applyVolume(savedVolume);
            }
        });
        volumeValueText = findViewById(R.id.bgm_current_volume_value_tv);
        getPopupImplView().setBackgroundColor(ResourceUtil.getColor(R.color.kk_white));
        // Re-checking restores savedVolume, or 30 when that is 0. Unchecking applies 0 and reports
        // the volume read back from CommonSetting.
        volumeStateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                int volume = savedVolume;
                if (volume == 0) {
                    volume = 30;
                }
                applyVolume(volume);
            } else {
                applyVolume(0);
                int currentVolume = CommonSetting.getInstance().getBgmVolume();
                EventReporter.reportWithParams("music_playerControl_page", "volume_close_click", "volume", String.valueOf(currentVolume));
            }
        });
        // The initial value goes through applyVolume, so the listener is notified as soon as the
        // popup is created.
        applyVolume(savedVolume);
    }

    /**
     * setChecked fires the check-box listener only when the checked state flips. For example,
     * releasing the slider at 0 while checked calls applyVolume(0), unchecks the box, and the
     * listener applies 0 again and sends the close event. Releasing at 50 from 0 re-checks the
     * box, which applies savedVolume, now 50, a second time.
     */
    private void applyVolume(int volume) {
        if (volumeListener != null) {
            volumeListener.onVolumeChanged(volume);
        }
        volumeValueText.setText(String.valueOf(volume));
        volumeSeekBar.setProgress(volume);
        volumeStateCheckBox.setChecked(volume > 0);
    }

    public void setVolumeListener(VoicePartyBgmSeekBarListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public interface VoicePartyBgmSeekBarListener {
        void onVolumeChanged(int value);
    }
}
