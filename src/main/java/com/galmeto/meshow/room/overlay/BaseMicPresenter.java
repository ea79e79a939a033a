/*
 * Mic-state presenter base that builds a typed view through createPresenter and keeps the current
 * LiveRoomInfo given by onRoomChanged. It turns switch and room events into view updates posted
 * with runOnMainThread. onSwitch acts only when the switched user is the room's user, hiding the
 * follow control on open and showing it on close.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;

public abstract class BaseMicPresenter<T extends RoomInfoView> extends BaseRoomView implements RoomEventView.SwitchListener {

    protected Context context;
    protected LiveRoomInfo roomInfo;
    T presenter;

    /**
     * createPresenter runs inside this constructor, before a subclass's own fields are assigned,
     * so implementations must not depend on them.
     */
    public BaseMicPresenter(View roomView, RoomPanelCallback mPanelCallback, Context context) {
        this.context = context;
        presenter = createPresenter();
        presenter.bindViews(this.context, roomView, mPanelCallback);
    }

    protected abstract T createPresenter();

    @Override
    public void onSwitch(boolean isOpen, long userId) {
        if (roomInfo.getUserId() == userId) {
            if (isOpen) {
                onMicOpened();
            } else {
                onMicClosed();
            }
        }
    }

    @Override
    public void onSwitchStart() {
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo room) {
        room.setStatusText("");
        room.setPlayState(1);
        bindRoomInfo(room);
        notifyIndex(0);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        this.roomInfo = roomInfo;
        bindRoomInfo(roomInfo);
    }

    public void notifyIndex(int index) {
        runOnMainThread(() -> presenter.setOnlineNum(index));
    }


    public void onMicOpened() {
        runOnMainThread(() -> presenter.hideFollow());
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onSwitchFinish() {
        hideAll();
        AppUtil.openLogin(context);
    }

    public void setMicState(int type) {
        runOnMainThread(() -> {
            if (roomInfo != null) {
                roomInfo.setType(type);
            }
        });
    }

    public void onMicClosed() {
        runOnMainThread(() -> presenter.showFollow());
    }

    public void bindRoomInfo(LiveRoomInfo userInfo) {
        runOnMainThread(() -> presenter.setRoomInfo(userInfo));
    }
}
