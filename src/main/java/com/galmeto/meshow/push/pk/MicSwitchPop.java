/*
 * Reuses the MorePop action panel with the sticker item hidden, and draws the mic item from
 * DelegatingRoomListener.canHandle() instead of the push config's mic state.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.overlay.DelegatingRoomListener;

/**
 * 麦克风开关弹窗
 */
public class MicSwitchPop extends MorePop {
    public MicSwitchPop(Context context, View parent, DelegatingRoomListener listener, boolean isHostRoom) {
        super(context, parent, listener, isHostRoom);
    }

    @Override
    public View getView() {
        View  view = super.getView();
        // super.getView inflates a new layout on every call, so the sticker item has to be hidden
        // again each time.
        view.findViewById(R.id.paster_rl).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void updateMicState() {
        // Returns early after stop has cleared the listener, before getView has found the mic
        // views, or when the listener is of another type.
        if(listener == null || micSwitchButton == null || micSwitchText == null
            || !(listener instanceof DelegatingRoomListener)) {
            return;
        }
        boolean isOn = ((DelegatingRoomListener) listener).canHandle();
        micSwitchButton.setImageResource(isOn ? R.drawable.meshow_push_mic_on_icon_selector : R.drawable.meshow_push_mic_off_icon_selector);
        micSwitchText.setText(isOn ? AppUtil.getResStringApp(R.string.meshow_push_bottom_mic_open_switch) :
                AppUtil.getResStringApp(R.string.meshow_push_bottom_mic_close_switch));
    }
}
