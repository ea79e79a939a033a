/*
 * Supplies the voice party notice's content view to a popup layer, inflating it on the first
 * getView and reusing it after that. setRoomInfo only stores the info; the text changes on the
 * next refresh or getView. The edit tap hands the stored info to the listener, and the close tap
 * calls onPopupDismiss. After release, both taps do nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.meshow.room.R;

/**
 * The voice party's notice, shown in the room's popup layer: the room's current info, with an
 * edit entry that hands the info on to the listener and a close button.
 */
public class VoicePartyRoomInfoPopup implements PopupContent {

    public interface RoomInfoPopupListener {
        void onPopupDismiss();

        void onRoomInfoUpdated(VoicePartyRoomInfo roomInfo);
    }

    private final Context context;
    private RoomInfoPopupListener listener;
    private View rootView;
    private TextView noticeText;
    private long roomId;
    private VoicePartyRoomInfo roomInfo;

    public VoicePartyRoomInfoPopup(Context context, RoomInfoPopupListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView() {
        // The views and click handlers are created once; later calls return the same view with its
        // text brought up to date.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_notice_pop, null);
            noticeText = rootView.findViewById(R.id.voice_party_notice_tv);
            rootView.findViewById(R.id.voice_party_notice_edit_tv).setOnClickListener(v -> {
                // An edit tap before any info is set does nothing, so the listener never receives
                // a null info.
                if (listener != null && roomInfo != null) {
                    listener.onRoomInfoUpdated(roomInfo);
                }
            });
            rootView.findViewById(R.id.voice_party_notice_close_img).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPopupDismiss();
                }
            });
        }
        // Called on every getView so that a reused view shows the info last set, not the info from
        // when it was inflated.
        refresh();
        return rootView;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomInfo(VoicePartyRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    /** Shows the info last set. */
    public void refresh() {
        // Until the first getView there is no text view, so this does nothing; the info stored
        // meanwhile appears when getView calls refresh.
        if (noticeText != null) {
            noticeText.setText(roomInfo == null || roomInfo.themeInfo == null ? "" : roomInfo.themeInfo);
        }
    }

    public void release() {
        // The lambdas check the listener on every tap, so clearing it here silences both buttons
        // without removing their click listeners.
        listener = null;
    }
}
