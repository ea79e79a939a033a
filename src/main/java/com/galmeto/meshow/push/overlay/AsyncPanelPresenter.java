/*
 * Wraps a panel built by the subclass and pushes room data and numeric values into it, posting
 * each panel update through runOnMainThread. The constructor creates and binds the panel once; the
 * later calls only forward values to it.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.push.roominfo.RoomInfoListener;
import com.galmeto.meshow.room.overlay.BaseRoomView;

public abstract class AsyncPanelPresenter<T extends RoomInfoListener> extends BaseRoomView {
    T panel;

    public AsyncPanelPresenter(View overlayView, final DismissListener dismissListener, Context context) {
        // createPanel runs from this constructor, before any subclass field initializers, so an
        // implementation must not depend on its own fields.
        panel = createPanel();
        panel.bindViews(overlayView, dismissListener);

    }

    @Override
    public void onRoomChanged(final LiveRoomInfo roomInfo) {
        if (isVisible())
            updateInfo(roomInfo);
    }

    public void updateBitrate(final int bitrate) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                panel.setOnlineNum(bitrate);
            }
        });
    }

    public void showKbps(final int kbps) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                panel.updateFansCount(kbps);
            }
        });
    }

    public void updateInfo(final LiveRoomInfo roomInfo) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                panel.setRoomInfo(roomInfo);
            }
        });
    }

    protected abstract T createPanel();

}
