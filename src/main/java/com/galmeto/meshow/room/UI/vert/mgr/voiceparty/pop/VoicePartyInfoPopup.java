/*
 * Shows a voice party room's theme text in a full-width popup and, on every dismissal, tells the
 * listener whether a room info had been set. The close image dismisses the popup, and release
 * clears the listener before dismissing, so that dismissal reports nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.meshow.room.R;

/**
 * The voice party room's info, opened from the notice's edit entry. Closing it tells the
 * listener whether the info it showed was set (true) or not.
 */
public class VoicePartyInfoPopup extends BasePopup {

    private Consumer<Boolean> listener;
    private final TextView infoText;
    private VoicePartyRoomInfo roomInfo;

    public VoicePartyInfoPopup(Context context, Consumer<Boolean> listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_voice_party_info_pop, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        infoText = getContentView().findViewById(R.id.voice_party_info_tv);
        getContentView().findViewById(R.id.voice_party_info_close_img).setOnClickListener(v -> dismiss());
        // Runs on any dismissal, whether from the close image or from a dismiss called elsewhere;
        // the result is true only if the last setRoomInfo passed a non-null info.
        setOnDismissListener(() -> {
            if (this.listener != null) {
                this.listener.accept(roomInfo != null);
            }
        });
    }

    public void setRoomInfo(VoicePartyRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // A null info or a null theme shows empty text, and the null info is still stored, so the
        // dismissal then reports false.
        infoText.setText(roomInfo == null || roomInfo.themeInfo == null ? "" : roomInfo.themeInfo);
    }

    public void release() {
        // Cleared before dismiss so the dismiss listener finds no listener and reports nothing for
        // this teardown.
        listener = null;
        dismiss();
    }
}
