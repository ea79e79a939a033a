package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.UI.vert.mgr.view.BaseRoomInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.PanelView;
import com.galmeto.meshow.room.fragment.widget.overlay.BaseToolbarPresenter;

/**
 * The room's toolbar: either a panel (made by createPanel and bound to the root view with the
 * listener its buttons report to) or the room's info header (made by createRoomInfoView and
 * bound with the panel callback). A new room is handed to onNewRoom.
 */
public class ToolbarPresenter<T extends PanelView> extends BaseToolbarPresenter {
    protected final View rootView;
    protected Context context;
    protected RoomStateListener2 listener;
    protected RoomPanelCallback panelCallback;
    protected T content;
    protected BaseRoomInfoView roomInfoView;
    protected LiveRoomInfo roomInfo;

    @SuppressWarnings("unchecked")
    public ToolbarPresenter(View rootView, RoomStateListener2 listener) {
        this.rootView = rootView;
        this.listener = listener;
        content = createPanel();
        if (content != null && rootView != null) {
            content.bind(rootView, listener);
        }
    }

    public ToolbarPresenter(View rootView, RoomPanelCallback callback, Context context) {
        this.rootView = rootView;
        this.panelCallback = callback;
        this.context = context;
        roomInfoView = createRoomInfoView();
        if (roomInfoView != null && rootView != null) {
            roomInfoView.bindViews(context, rootView, callback);
        }
    }

    /** The panel of this toolbar; a toolbar that shows the room's header has none. */
    protected T createPanel() {
        return null;
    }

    protected BaseRoomInfoView createRoomInfoView() {
        return new BaseRoomInfoView();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        super.onRoomChanged(room);
        onNewRoom(room);
    }

    public void onNewRoom(LiveRoomInfo room) {
        roomInfo = room;
        if (roomInfoView != null && room != null) {
            runOnMainThread(() -> roomInfoView.setRoomInfo(room));
        }
    }
}
