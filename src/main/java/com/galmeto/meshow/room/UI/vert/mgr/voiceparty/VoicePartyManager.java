package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyMorePop;
import com.galmeto.meshow.room.overlay.ForwardingRoomListener;
import com.galmeto.meshow.room.vert.control.managers.BottomBarManager;

/**
 * The bottom line of a voice party room: the room's bottom buttons; the mic button of the user on
 * a seat, which the seat's mic state turns on and off and a tap syncs with the own seat; the emoji
 * button; and the game button, which opens the voice party's more sheet.
 */
public class VoicePartyManager extends BottomBarManager {

    protected final PopupLayer popupLayer;
    private final View micButton;
    private final ForwardingRoomListener listener;
    private VoicePartyMorePop morePop;

    public VoicePartyManager(Context context, View root, PopupLayer popupLayer, ForwardingRoomListener callback) {
        super(context, root, callback);
        this.popupLayer = popupLayer;
        this.listener = callback;
        this.micButton = root.findViewById(R.id.btn_voice_party_mic);
        if (micButton != null) {
            micButton.setOnClickListener(v -> listener.onSyncSeatClick());
        }
        View emojiButton = root.findViewById(R.id.btn_voice_party_emoji);
        if (emojiButton != null) {
            emojiButton.setOnClickListener(v -> listener.onEmojiClick());
        }
        if (gameButton != null) {
            gameButton.setOnClickListener(v -> showMorePop());
        }
    }

    /** The more sheet; a tool or game picked closes it and goes to the listener. */
    private void showMorePop() {
        if (popupLayer == null) {
            return;
        }
        if (morePop == null) {
            morePop = new VoicePartyMorePop(context, gameInfo -> {
                if (popupLayer.isShowing() && popupLayer.getContent() == morePop) {
                    popupLayer.dismiss();
                }
                listener.onGameSelected(gameInfo);
            });
        }
        popupLayer.setContent(morePop);
        popupLayer.showAtLocation(Gravity.BOTTOM);
    }

    /** The own seat's mic was opened (true) or closed by the room. */
    public void setMicEnabled(boolean enabled) {
        if (micButton != null) {
            micButton.setSelected(enabled);
        }
    }
}
