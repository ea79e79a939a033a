/*
 * Passes room-info popup events to the VoicePartyNoticeRoomView it holds: a dismiss closes that
 * panel's infoPopup only if it exists and is showing, and an update shows the popup again with the
 * new room info.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyRoomInfoPopup;

class RoomPopupCallbackImpl implements VoicePartyRoomInfoPopup.RoomInfoPopupListener {

    final VoicePartyNoticeRoomView panel;

    RoomPopupCallbackImpl(VoicePartyNoticeRoomView panel) {
        this.panel = panel;
    }

    @Override
    public void onPopupDismiss() {
        if (panel.infoPopup != null) {
            if (panel.infoPopup.isShowing()) {
                panel.infoPopup.dismiss();
            }
        }
    }

    @Override
    public void onRoomInfoUpdated(VoicePartyRoomInfo roomInfo) {
        panel.showInfoPopup(roomInfo);
    }
}
