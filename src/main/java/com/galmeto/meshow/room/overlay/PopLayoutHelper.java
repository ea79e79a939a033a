/*
 * Shows a member-menu popup for a user in the room through a shared PopupLayer, and keeps the
 * room, anchor and listeners the popup needs. Each showPopLayoutForRoom call builds a new
 * RoomMemMenuPopup, wires the listeners and the PopupLayer into it, and shows it centred with a
 * page event and a report. Room switches go to the last popup built. A room change affects only
 * popups built after it.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;

public class PopLayoutHelper extends BaseRoomView implements RoomEventView.SwitchListener {

    private Context context;
    private RoomMemMenuPopup.MenuActionListener popListener;
    private View anchorView;
    private LiveRoomInfo roomInfo;

    /**
     * Copied from isStarRoom and passed to every popup. It is also the last constructor flag in
     * two of the three branches of showPopLayout.
     */
    private boolean allowHide = false;
    private boolean keepOpen = false;
    private RoomMemMenuPopup popLayout;
    private RoomMemMenuPopup.UserSelectListener popCallback;
    private PopupLayer popupManager;
    /**
     * Stays -1 until setAnchorPosition is called. A value of 0 or more makes the popup for the
     * user whose id matches roomInfo.getUserId() use allowHide instead of isLandscape.
     */
    private int anchorPosition = -1;
    private boolean isLandscape;

    public PopLayoutHelper(Context context, View anchorView, RoomController roomInfoManager, RoomMemMenuPopup.MenuActionListener popListener, RoomMemMenuPopup.UserSelectListener positionMenu, LiveRoomInfo roomInfo, PopupLayer popManager) {
        // Defaults isStarRoom to false; the next constructor defaults isLandscape to false.
        this(context, anchorView, roomInfoManager, popListener, positionMenu, roomInfo, popManager, false);
    }

    public PopLayoutHelper(Context context, View anchorView, RoomController roomInfoManager, RoomMemMenuPopup.MenuActionListener popListener, RoomMemMenuPopup.UserSelectListener positionMenu, LiveRoomInfo roomInfo, PopupLayer popManager, boolean isStarRoom) {
        this(context, anchorView, roomInfoManager, popListener, positionMenu, roomInfo, popManager, isStarRoom, false);
    }

    public PopLayoutHelper(Context context, View anchorView, RoomController roomInfoManager, RoomMemMenuPopup.MenuActionListener popListener, RoomMemMenuPopup.UserSelectListener positionMenu, LiveRoomInfo roomInfo, PopupLayer popManager, boolean isStarRoom, boolean isLandscape) {
        this.context = context;
        this.anchorView = anchorView;
        this.popListener = popListener;
        this.popCallback = positionMenu;
        this.roomInfo = roomInfo;
        this.popupManager = popManager;
        this.allowHide = isStarRoom;
        this.isLandscape = isLandscape;
    }

    /**
     * The three branches differ only in the last constructor flag. It is allowHide when position ≥
     * 0, or when anchorPosition ≥ 0 and userId equals roomInfo.getUserId(); otherwise it is
     * isLandscape. For example, position -1, anchorPosition 2 and that matching id give allowHide.
     */
    private void showPopLayout(String province, long userId, boolean verified, UserInfo userInfo, boolean isStarAdmin, int position, boolean isRefresh) {
        if (position >= 0) {
            popLayout = new RoomMemMenuPopup(context, anchorView, province, userId, verified, userInfo, roomInfo, isStarAdmin, allowHide, allowHide);
        } else if (anchorPosition >= 0 && userId == roomInfo.getUserId()) {
            popLayout = new RoomMemMenuPopup(context, anchorView, province, userId, verified, userInfo, roomInfo, isStarAdmin, allowHide, allowHide);
        } else {
            popLayout = new RoomMemMenuPopup(context, anchorView, province, userId, verified, userInfo, roomInfo, isStarAdmin, allowHide, isLandscape);
        }
        popLayout.onRefresh(isRefresh);
        popLayout.onVisibilityChanged(keepOpen);
        popLayout.setPopupManager(popupManager);
        popLayout.setActionListener(popListener);
        popLayout.setUserSelectListener(popCallback);
        // Replaces whatever view the shared PopupLayer held, so only the newest popup is shown and
        // kept in popLayout.
        popupManager.setPopView(popLayout);
        popupManager.setPageEvent(EventReporter.buildPageKey("300"), "303", context);
        popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final boolean isMenuPopup = popupManager.getPopView() instanceof RoomMemMenuPopup;
            }
        });
        popupManager.showAtGravity(Gravity.CENTER);
        // Reports "99" after every show.
        EventReporter.reportWithContext(context, "303", "99");
    }

    @Override
    public void onSwitch(boolean isOpen, long roomId) {
        if (popLayout != null) {
            // Only the most recent popup is told; earlier ones are no longer referenced here.
            popLayout.onRoomUserChanged(isOpen, roomId);
        }
    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        // Popups already built keep the room they were created with.
        this.roomInfo = room;
    }

    @Override
    public void destroy() {
        // Dismisses quietly; hideAll dismisses and also reports "97".
        if (popupManager != null) {
            if (popupManager.isShowing()) {
                popupManager.dismiss();
            }
        }
    }

    public void setAnchorPosition(int position) {
        this.anchorPosition = position;
    }

    @Override
    public void hideAll() {
        super.hideAll();

        if (popupManager != null) {
            if (popupManager != null) {
                if (popupManager.isShowing()) {
                    popupManager.dismiss();
                    // Reports "97" only when a popup was actually open.
                    EventReporter.reportWithContext(context, "303", "97");
                }
            }
        }
    }

    public void showPopLayoutForRoom(UserInfo userInfo, boolean isStarAdmin, int position, boolean isRefresh) {
        // userInfo must be non-null. Its province, id and verified flag are passed along with the
        // object itself.
        String province = userInfo.getProvince();
        long userId = userInfo.getUserId();
        boolean verified = userInfo.isVerified();
        showPopLayout(province, userId, verified, userInfo, isStarAdmin, position, isRefresh);
    }
}
