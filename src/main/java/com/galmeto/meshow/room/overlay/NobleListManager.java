/*
 * Drives a room's noble list: a top-line view found in the root view and a RoomAudiencePop popup
 * built on demand. Each server event is posted to the main thread and applied to whichever of the
 * two exists; added and removed members and rank updates reach the popup only while it shows. The
 * popup clears its own field in its dismiss listener, so an open after a dismiss builds a fresh
 * one. The visibility callbacks, room and state changes, hideAll and destroy all close the popup,
 * and showNobleList does nothing until onRoomChanged has supplied a room.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.NobleTopLineView;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.parser.RoomOrderList;
import com.galmeto.meshow.room.poplayout.RoomAudiencePop;

public class NobleListManager extends BaseRoomView implements RoomEventView.LifecycleListener, RoomEventView.VisibilityListener {

    View rootView;
    Context context;
    protected LiveRoomInfo roomInfo;

    private NobleTopLineView topLineView;
    /**
     * 列表的Popup
     */
    protected volatile RoomAudiencePop popup;
    /**
     * Receives the popup's close and user-card requests; the close and user-card paths here
     * tolerate null.
     */
    protected AudiencePresenter listener;
    protected boolean pendingShow;
    /**
     * True between onShow and onHide; forwarded on each open to the popup's setMicOpen.
     */
    protected boolean suppressed = false;
    /**
     * Forwarded on each open as the popup's anchor flag.
     */
    protected boolean showFlag=false;
    /** The mic's on state as the seat events last told it (MicControlPanel). */
    protected boolean micOn;

    public NobleListManager(Context context, View rootView, AudiencePresenter listener) {
        this.context=context;
        this.rootView=rootView;
        this.listener = listener;
        // The top line is optional: when the layout lacks noble_list_view it stays null and every
        // top-line update below is skipped.
        topLineView=(NobleTopLineView) rootView.findViewById(R.id.noble_list_view);
        if(topLineView!=null){
            topLineView.init(listener, mainHandler);
        }
    }

    @Override
    public void onShow() {
        suppressed = true;
        dismissPopup();
    }

    public void showNobleList() {
        // Without a room from onRoomChanged there is nothing to list, so the call is a no-op.
        if (roomInfo == null) return;

        Logger.logVerbose("RoomAudienceManager", "onPopList");
        showPopupInternal();
    }

    private void showPopupInternal() {
        runOnMainThread(() -> {
            // Reuses a popup still held from an earlier open; the dismiss listener below clears
            // the field so a dismissed popup is not reopened.
            if (popup == null) {
                popup = new RoomAudiencePop(context, rootView, listener, roomInfo);
                popup.setOnDismissListener(() -> {
                    // The listener is told before the field is cleared, and only when one was
                    // given.
                    if (listener != null) listener.onClose();
                    popup = null;
                });
            }

            // Settings are pushed on every open, not only on creation, so a reused popup picks up
            // the current room and flags.
            if (popup != null) {
                popup.setAnchor(showFlag);
                popup.setMicOpen(suppressed);
                popup.setCurrentRoom(roomInfo);

                popup.setHasTotalTab(pendingShow);
                popup.refreshTabs();
                popup.show(rootView);

                popup.requestData();
            }
        });
    }

    public void onNobleRefresh(RoomOrderList roomOrderList) {

        runOnMainThread(() -> {
            // Rank updates are dropped while the list is closed; the next open calls requestData
            // instead.
            if (isPopupShowing()) {
                popup.updateTopGifters(roomOrderList);
            }
        });
    }
    public void onNobleEnter(RoomNobleMemberParser roomNobleMemberParser) {
        runOnMainThread(()->{
            // Viewer-list updates go to any built popup, showing or not, unlike added and removed
            // members, which need it showing.
            NullSafe.ifPresent(popup,popup->{
                popup.updateViewerList(roomNobleMemberParser);
            });
        });
    }

    public void onNobleLevel(RoomNobleMemberParser roomNobleMemberParser) {
        runOnMainThread(()->{
            NullSafe.ifPresent(topLineView,topLine->{
                topLine.onNobleMemberResult(roomNobleMemberParser);
            });
        });
    }
    public void onNobleUserAdded(SeatEvent user) {
        runOnMainThread(()->{
            NullSafe.ifPresent(topLineView,topLine->{
                topLine.onUserIn(user);
            });
            // The top line always gets the user; the popup only while it shows.
            if (isPopupShowing()) {
                popup.onMembersAdded(user);
            }
        });
    }

    public void onNobleInfo(RoomMember info) {
        runOnMainThread(()->{
            NullSafe.ifPresent(popup,popup->{
                popup.refreshUser(info);
            });
        });
    }

    public void onNobleUserRemoved(SeatEvent user) {
        runOnMainThread(()->{
            NullSafe.ifPresent(topLineView,topLine->{
                topLine.onUserOut(user);
            });
            if (isPopupShowing()) {
                popup.onMembersRemoved(user);
            }
        });
    }

    public void onNobleEmpty(AudienceCountParser parser) {

    }
    public void onNobleNotice(AudienceCountParser parser) {

    }

    public void openUserCard(long userId) {
        // A zero id or a null listener makes this a no-op; the second argument is always -1 here.
        if (userId != 0 && listener != null) {
            listener.openUserCard(userId, -1);
        }
    }

    @Override
    public void onHide() {
        suppressed = false;
        dismissPopup();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
    @Override
    public void onRoomStateChanged(LiveRoomInfo roomState) {
            // 清理Handler回调
            if (mainHandler != null) {
                // Pending posts on mainHandler, which the top line was also given in init, are
                // removed before the reset so none runs against the cleared line.
                mainHandler.removeCallbacksAndMessages(null);
            }
            if(topLineView!=null){
                topLineView.reset();
            }

        if (isPopupShowing()) {
            dismissPopup();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo newRoom) {
        // The room is stored first; an open list is closed because it shows the old room, and the
        // next open passes this one.
        this.roomInfo = newRoom;

        if (isPopupShowing()) {
            dismissPopup();
        }
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void destroy() {
        // The base cleanup runs first, then the list is closed and both views are released.
        super.destroy();
        dismissPopup();
        NullSafe.ifPresent(topLineView,NobleTopLineView::release);
        NullSafe.ifPresent(popup, (RoomAudiencePop v) -> popup.release());
    }

    protected boolean isPopupShowing() {
        // A popup that is built but not showing counts as closed.
        return popup != null && popup.isShowing();
    }

    @Override
    public void hideAll() {
        // Same cleanup as a room state change, after the base class's hideAll.
        super.hideAll();
        if (isPopupShowing()) {
            dismissPopup();
        }

        // 清理Handler回调
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (topLineView != null) {
            topLineView.reset();
        }
    }
}
