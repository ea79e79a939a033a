package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.vert.control.managers.BottomBarManager;
import com.galmeto.meshow.room.overlay.RoomPlayerControl;

/**
 * The bottom line of a voice party room: the room's bottom buttons, and the mic button of the user
 * on a seat, which the seat's mic state turns on and off.
 */
public class VoicePartyManager extends BottomBarManager {

    protected final PopupLayer popupLayer;
    private final View micButton;

    public VoicePartyManager(Context context, View root, PopupLayer popupLayer, RoomPlayerControl callback) {
        super(context, root, callback);
        this.popupLayer = popupLayer;
        this.micButton = root.findViewById(R.id.btn_voice_party_mic);
    }

    /** The own seat's mic was opened (true) or closed by the room. */
    public void setMicEnabled(boolean enabled) {
        if (micButton != null) {
            micButton.setSelected(enabled);
        }
    }
}
