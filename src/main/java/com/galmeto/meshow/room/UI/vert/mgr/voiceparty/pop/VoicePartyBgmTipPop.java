/*
 * show places the tip near the top centre, 120 dp down from the parent's top, and posts a dismiss
 * on the content view after SHOW_TIME. release cancels that post and closes the tip at once.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

/**
 * A small tip over the room showing the background song now playing; it closes by itself after
 * a few seconds.
 */
public class VoicePartyBgmTipPop extends BasePopup {

    /**
     * Milliseconds the tip stays up after show.
     */
    private static final long SHOW_TIME = 3000;

    private final TextView tipText;
    /**
     * Kept as one instance so that removeCallbacks can find the post made earlier.
     */
    private final Runnable autoDismiss = this::dismiss;

    public VoicePartyBgmTipPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_voice_party_bgm_tip_pop, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        tipText = getContentView().findViewById(R.id.bgm_tip_tv);
    }

    public void setMusic(Music music) {
        // A null song empties the text.
        tipText.setText(music == null ? "" : AppUtil.getFormattedString(
                R.string.kk_voice_party_bgm_playing_tip, music.name));
    }

    @Override
    public void show(View parent) {
        // Does nothing while the tip is showing, so a second show does not restart its timer.
        if (parent == null || isShowing()) {
            return;
        }
        showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, AppUtil.dpToPx(120.0f));
        // Drops any earlier pending dismiss before posting a new one, so only one is queued.
        getContentView().removeCallbacks(autoDismiss);
        getContentView().postDelayed(autoDismiss, SHOW_TIME);
    }

    public void release() {
        // Removes the pending dismiss, so it cannot run after the tip is released.
        getContentView().removeCallbacks(autoDismiss);
        dismiss();
    }
}
