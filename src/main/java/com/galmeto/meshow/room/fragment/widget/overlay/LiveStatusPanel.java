package com.galmeto.meshow.room.fragment.widget.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomNodeListener;

/**
 * The live state of a landscape room's video (RoomNodeListener opens and closes it, and opens a
 * recommended room once the live ends); the room tells it when the video starts loading.
 */
public class LiveStatusPanel extends BaseRoomView {

    protected final Context context;
    protected final View rootView;
    protected final RoomNodeListener listener;
    private boolean loading;

    public LiveStatusPanel(Context context, View rootView, RoomNodeListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
    }

    /** The video starts loading. */
    public void onLoadingStart() {
        loading = true;
    }
}
