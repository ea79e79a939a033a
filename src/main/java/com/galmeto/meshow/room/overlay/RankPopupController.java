/*
 * Manages one rank popup anchored to a room view. showDetail creates the popup lazily with the
 * current actor's user id, and later actor changes and rank data are forwarded into it. Room
 * switches, pause and resume, landscape changes, hide and destroy either notify the popup or
 * dismiss it. The popup reference is the shared state: dismissAll and the wrapped listener's
 * onClose both clear it, so the next showDetail builds a fresh popup.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.rank.AlterRoomRankPop;
import com.galmeto.meshow.room.struct.RoomSettings;

import java.util.ArrayList;

public class RankPopupController extends RoomPopupManager implements RoomEventView.LifecycleListener, RoomEventView.VisibilityListener, RoomEventView.ActionPanelListener {
    private LoadingDialog loadingDialog;
    private RoomController roomParams;

    public RankPopupController(View anchorView, Context context, RoomStateListener listener, LoadingDialog loadingDialog, BaseRoomFragment fragment) {
        super(anchorView, context, listener, fragment);
        this.context = context;
        this.anchorView = anchorView;
        // Wraps the caller's listener. Inside the anonymous class, listener resolves to the
        // constructor parameter, not the field being assigned, so each callback forwards to the
        // original listener when it is non-null.
        this.listener = new RoomStateListener() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }
            @Override
            public void onRoomJump(long roomId) {
                if (listener != null) {
                    listener.onRoomJump(roomId);
                }
            }
            @Override
            public void onStateChange(int state) {
                if (listener != null) {
                    listener.onStateChange(state);
                }
            }
            @Override
            public void onHide() {
                if (listener != null) {
                    listener.onHide();
                }
            }
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
                // Dropping the reference after a close makes the next showDetail construct a new
                // popup instead of reshowing the closed one.
                alterRankPop = null;
            }
        };

        // Room parameters are captured once from the fragment and passed to every popup this
        // controller creates.
        roomParams = fragment.getRoom();
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        // With the actor cleared, a popup built after a hide starts with user id 0 until onAction
        // supplies a new actor.
        actor = null;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // The comparison needs both a previous and a new room, so the first room received, or a
        // null one, is only stored. Rooms are compared by user id, so a new LiveRoomInfo for the
        // same user keeps the popup open.
        if (roomInfo != null && this.roomInfo != null) {
            if (this.roomInfo.getUserId() != roomInfo.getUserId()) {
                // 如果当前打开了频道排行榜，检测到房间切换了，则关闭排行榜
                if (alterRankPop != null) {
                    alterRankPop.dismiss();
                }
            }
        }
        this.roomInfo = roomInfo;
    }

    private AlterRoomRankPop alterRankPop;
    private UserInfo actor;

    @Override
    public void dismissAll() {
        if (alterRankPop != null) {
            alterRankPop.dismiss();
            alterRankPop = null;
        }
    }

    @Override
    public void onAction(UserInfo actor) {
        Logger.d("AlterRoomRankManager", "onNewActor newActor=" + actor + ", userid=" + (actor == null ? 0L : actor.getUserId()));
        this.actor = actor;
        // An open popup is retargeted at once, and a null actor maps to 0. With no popup, only the
        // field changes, and showDetail uses it later.
        if (alterRankPop != null)
            alterRankPop.updateRoomId(actor != null ? actor.getUserId() : 0L);
    }

    @Override
    public void destroy() {
        super.destroy();
        context = null;
        anchorView = null;
        // Dismisses and forgets any open popup so it is not left showing after teardown.
        dismissAll();
    }

    @Override
    public void hideAll() {
        actor = null;
        dismissAll();
    }

    @Override
    public void showDetail() {
        if (alterRankPop == null) {
            alterRankPop = new AlterRoomRankPop(context, anchorView, loadingDialog, actor == null ? 0L : actor.getUserId(), listener, roomParams);
        }
        // Horizontal layout is applied on every call, including to a reused popup, but only
        // outside push rooms and when the current room fragment's type is horizontal. Nothing here
        // switches it back.
        if (!KKCommonApplication.getInstance().isPushRoom()
                && MessageCodeMapper.isHorizontal(RoomFragmentManager.getInstance().getCurrent().getRoomType())) {
            alterRankPop.setHorizontal();
        }
        alterRankPop.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (alterRankPop != null) {
            alterRankPop.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (alterRankPop != null) {
            alterRankPop.onResume();
        }
    }

    @Override
    public void setLandscape(final boolean visible) {
        super.setLandscape(visible);
        // The dismissal is posted to the main handler, so it runs on the UI thread after the base
        // class has handled the change. Only a false argument closes the popup.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!visible) {
                    dismissAll();
                }
            }
        });
    }

    public UserInfo getActor() {
        return actor;
    }

    public void updateRankList(ArrayList<RoomSettings> rankList, int pageNum) {
        // Rank data that arrives while no popup exists is discarded, not queued.
        if (alterRankPop != null) {
            alterRankPop.postRankList(rankList, pageNum);
        }
    }

    public void updateRank(RoomSettings rank, int packageGift) {
        if (alterRankPop != null) {
            alterRankPop.postRankUpdate(rank, packageGift);
        }
    }
}
