/*
 * Dialog button handler: a click on its dialog calls the owning pop's listener with the owner's
 * target id and the opposite of the stored checked flag.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.DialogInterface;

class ToggleClickListener implements DialogInterface.OnClickListener {
    final VoicePartyConfirmPop owner;
    final boolean checked;

    ToggleClickListener(VoicePartyConfirmPop owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.listener.onToggle(owner.target.getTargetId(), !checked);

    }
}
