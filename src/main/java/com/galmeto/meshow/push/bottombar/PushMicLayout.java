/*
 * Mic layout controller for the push room. It inserts the local user at the front of micUserIds
 * when missing and places each remote user's video view asynchronously. addMicView requests a
 * layout region for each user, and the region callback posts a RegionPlacer that adds and sizes
 * the view on the main thread. While isDisabled is set, the calls that change the list do nothing.
 */
package com.galmeto.meshow.push.bottombar;

import android.view.SurfaceView;
import android.view.View;

import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.overlay.MicInfoManager;
import com.galmeto.meshow.room.overlay.MicLayoutController;
import com.galmeto.meshow.room.overlay.RoomActionCallback2;
import com.galmeto.kkcommon.sns.message.RoomMessageBuilder;

import java.util.ArrayList;

/**
 * 麦位的布局管理器
 */
public class PushMicLayout extends MicLayoutController {

    public PushMicLayout(View parent, RoomController data, int compensateHeight, RoomActionCallback2 listener) {
        super(parent, data, compensateHeight, listener);
    }

    @Override
    protected MicInfoManager createLayoutHelper(View parent) {
        return new MicInfoManager(parent, true);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (isDisabled) return;
        if (!micUserIds.contains(roomInfo.getUserId())) {
            micUserIds.add(roomInfo.getUserId());
        }
        super.onRoomChanged(roomInfo);
    }

    @Override
    public void onSeatMute(boolean show) {
        // The floating flag is recorded even when the layout is disabled. Hiding clears the layout
        // state; showing puts the local user first and posts a self mic message.
        isFloatingVisible = show;
        if (isDisabled) return;

        if (show) {
            if (!micUserIds.contains(LocalSettings.getInstance().getUserId())) {
                micUserIds.add(0, LocalSettings.getInstance().getUserId());
            }
            roomContext.onMessage(RoomMessageBuilder.buildSelfMicMessage());
        } else {
            clearState();
        }

    }

    @Override
    protected void onMicClicked(Long uid) {
        // The boxed uid is unboxed for this comparison, so clicks on the local user's own view are
        // ignored.
        if (uid == LocalSettings.getInstance().getUserId())
            return;
        micListener.onMicUserClick(uid);
    }

    @Override
    public void addUserId(long uid) {
        if (isDisabled) return;
        if (!micUserIds.contains(uid))
            micUserIds.add(uid);
    }

    @Override
    public void addMicView(long uid, View v) {
        if (isDisabled) return;
        if (!micUserIds.contains(uid))
            micUserIds.add(uid);
        if (v == null) return;

        // An older, different view already mapped to this uid is removed from micVideoLayout so
        // the new one does not appear beside it. The new view itself is placed later, when its
        // region arrives.
        if (userViews != null && micVideoLayout != null) {
            if (userViews.get(uid) != null && userViews.get(uid) != v) {
                if (micVideoLayout.indexOfChild(userViews.get(uid)) >= 0) {
                    micVideoLayout.removeView(userViews.get(uid));
                }
            }
        }

        requestRegion(uid, new MicViewRegionCallback(this, v, uid));
    }

    @Override
    public void onSeatOrder(long roomId, ArrayList<Long> micIds, ArrayList<Long> userIds) {
        if (isDisabled) return;
        super.onSeatOrder(roomId, micIds, userIds);
    }

    @Override
    public void refreshMicLayout() {
        if (isDisabled) return;
        // The loop starts at index 1, skipping the first entry, where onSeatMute and getMicUserIds
        // put the local user. Each remote view is removed and re-added on the main thread so that
        // it gets placed again.
        for (int i = 1; micUserIds != null && i < micUserIds.size(); i++) {
            Long uid = micUserIds.get(i);
            SurfaceView view = (SurfaceView) userViews.get(uid);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    micVideoLayout.removeView(view);
                    addMicView(uid, view);
                }
            });
        }
    }

    @Override
    public ArrayList<Long> getMicUserIds() {
        // Returns the live list, not a copy, after putting the local user at index 0 if absent.
        if (!micUserIds.contains(LocalSettings.getInstance().getUserId())) {
            micUserIds.add(0, LocalSettings.getInstance().getUserId());
        }
        return micUserIds;
    }
}
