package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.PanelCloseCallback;

/**
 * The room's detail panel shown in a PopupLayer by PopupEntrancePresenter: the room's name and
 * the user it is shown for, with an accept and a close button that go to the callback. The
 * compact mode hides the room name.
 */
public class DetailPanel implements PopupContent {

    private View rootView;
    private final TextView userView;
    private PanelCloseCallback callback;

    public DetailPanel(Context context, LiveRoomInfo roomInfo, boolean compactMode) {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_detail_panel, null);
        TextView roomNameView = rootView.findViewById(R.id.kk_room_detail_name);
        roomNameView.setText(roomInfo.getRoomName());
        roomNameView.setVisibility(compactMode ? View.GONE : View.VISIBLE);
        userView = rootView.findViewById(R.id.kk_room_detail_user);
        rootView.findViewById(R.id.kk_room_detail_accept).setOnClickListener(v -> {
            if (callback != null) {
                callback.onAccept();
            }
        });
        rootView.findViewById(R.id.kk_room_detail_close).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClose();
            }
        });
    }

    public void setCallback(PanelCloseCallback callback) {
        this.callback = callback;
    }

    public void setUserId(long userId) {
        userView.setText(String.valueOf(userId));
    }

    @Override
    public View getView() {
        return rootView;
    }

    /** Drops the callback; the view stays for a later show. */
    public void release() {
        callback = null;
    }

    public void destroy() {
        callback = null;
        rootView = null;
    }
}
